package net.mibetix.pos.app.forms;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import net.taldatec.gui.control.IBase;

/**
 * Tests the connection to the POS database and shows its URL, product and version.
 */
public class PosTest extends PosToolForm {

   private static final long serialVersionUID = 1L;

   public PosTest(IBase base, Object parameter) {
      super(base);
      inputPane.setVisible(false);
      addButton("Test", text -> {
         try (Connection c = base.getConnection()) {
            DatabaseMetaData md = c.getMetaData();
            return "connected: " + md.getURL() + "\n" + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion();
         }
      });
   }

}
