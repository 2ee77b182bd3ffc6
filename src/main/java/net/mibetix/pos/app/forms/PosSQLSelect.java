/*
 * Runs the typed query and shows its rows in a table above a two-row status area. Each run opens a
 * fresh connection from the base and closes the connection, statement and result set through
 * try-with-resources. It builds a new table model from the result's column labels and rows and
 * swaps it into the table. The status area shows the row count, or the exception text that perform
 * in PosToolForm writes there when the query fails.
 */
package net.mibetix.pos.app.forms;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.taldatec.gui.control.IBase;

/**
 * Runs a SELECT on the POS database and shows its rows in a table.
 */
public class PosSQLSelect extends PosToolForm {

   private static final long serialVersionUID = 1L;

   protected final JTable    table            = new JTable();

   public PosSQLSelect(IBase base, Object parameter) {
      super(base);
      // Columns keep their own widths, so a wide result scrolls sideways in the scroll pane
      // instead of being squeezed.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      output.setRows(2);
      // The output pane must leave the CENTER slot, which the table takes next; otherwise
      // BorderLayout would lay out only the table.
      remove(outputPane);
      add(outputPane, BorderLayout.SOUTH);
      add(new JScrollPane(table), BorderLayout.CENTER);
      addButton("Select", this::select);
   }

   protected String select(String text) throws SQLException {
      try (Connection c = base.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(statement(text))) {
         ResultSetMetaData md = rs.getMetaData();
         // A new model for each run drops the columns of the previous query; setModel runs only
         // after every row is read, so a failing query leaves the old rows shown.
         DefaultTableModel m = new DefaultTableModel();
         for (int i = 1; i <= md.getColumnCount(); i++) {
            m.addColumn(md.getColumnLabel(i));
         }
         while (rs.next()) {
            Object[] row = new Object[md.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
               // JDBC columns count from 1 and the array from 0, so array slot i holds column i +
               // 1.
               row[i] = rs.getObject(i + 1);
            }
            m.addRow(row);
         }
         table.setModel(m);
         // For a query that returns three rows the status reads "3 row(s)".
         return m.getRowCount() + " row(s)";
      }
   }

}
