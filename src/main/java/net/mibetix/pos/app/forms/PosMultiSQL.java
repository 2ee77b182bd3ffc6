package net.mibetix.pos.app.forms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.taldatec.gui.control.IBase;

/**
 * Runs several SQL statements, each ended by ';' at the end of a line, one after the other on the
 * POS database. Shows each one's result and stops at the first error.
 */
public class PosMultiSQL extends PosToolForm {

   private static final long serialVersionUID = 1L;

   public PosMultiSQL(IBase base, Object parameter) {
      super(base);
      addButton("Execute", text -> {
         StringBuilder out = new StringBuilder();
         try (Connection c = base.getConnection(); Statement st = c.createStatement()) {
            int n = 0;
            for (String sql : text.split(";[ \\t]*\\R")) {
               if (!sql.isBlank()) {
                  out.append(++n).append(": ");
                  try {
                     out.append(PosSQL.execute(st, sql)).append('\n');
                  }
                  catch (SQLException ex) {
                     out.append(ex.getMessage()).append('\n');
                     break;
                  }
               }
            }
         }
         return out.toString();
      });
   }

}
