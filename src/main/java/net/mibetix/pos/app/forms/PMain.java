package net.mibetix.pos.app.forms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import de.mibetix.pos.cache.PosCache;
import net.taldatec.gui.control.GLanguage;
import net.taldatec.gui.control.IBase;

/**
 * Main window of the desktop debug program: a frame holding PDebug with the tool entries and one
 * entry per table of the PosCache. The forms work on the POS's Derby database whose JDBC URL the
 * system property pos.db.url names (e.g. jdbc:derby:/var/pos/db).
 */
public class PMain implements IBase {

   private final GLanguage language = new GLanguage();

   private final String    dbUrl;

   public PMain(String dbUrl) {
      this.dbUrl = dbUrl;
   }

   public IBase getBase() {
      return this;
   }

   public GLanguage getCurrentLanguage() {
      return language;
   }

   public Connection getConnection() throws SQLException {
      return DriverManager.getConnection(dbUrl);
   }

   public static void main(String[] args) throws Exception {
      PMain main = new PMain(System.getProperty("pos.db.url"));
      PosCache cache = new PosCache();
      SwingUtilities.invokeAndWait(() -> {
         PDebug debug = new PDebug(main);
         debug.populate(cache, true);
         JFrame frame = new JFrame("PDebug");
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.add(debug);
         frame.setSize(1000, 700);
         frame.setVisible(true);
      });
   }

}
