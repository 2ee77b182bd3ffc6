package net.mibetix.pos.app.forms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.taldatec.gui.control.IBase;

/**
 * Runs one SQL statement on the POS database and shows how many rows it changed.
 */
public class PosSQL extends PosToolForm {

   private static final long serialVersionUID = 1L;

   public PosSQL(IBase base, Object parameter) {
      super(base);
      addButton("Execute", text -> {
         try (Connection c = base.getConnection(); Statement st = c.createStatement()) {
            return execute(st, text);
         }
      });
   }

   static String execute(Statement st, String text) throws SQLException {
      return st.execute(statement(text)) ? "ok (result set)" : st.getUpdateCount() + " row(s)";
   }

}
