/*
 * Tests the PDebug form as PMain builds it, over a Derby database that is created once in a
 * temporary directory and shared by every test of the class. Before each test a new PDebug is
 * made, and its entry list and desktop are found by a recursive search of its components. A test
 * picks an entry by selecting it and sending a mouse click, which opens that entry's form on the
 * desktop. It then presses a button found by its text and reads the form's output field or table.
 * Rows one test inserts stay in the database for the tests that run after it.
 */
package net.mibetix.pos.app.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.mibetix.pos.TestDb;
import de.mibetix.pos.cache.PosCache;
import net.mibetix.pos.app.controls.GFormList;
import net.taldatec.gui.control.GDesktopPane;
import net.taldatec.transaction.CacheTable;

/** PDebug as PMain builds it, over a fresh Derby database made from pos.xml; no window is shown. */
class PDebugTest {

   /**
    * JUnit fills this static directory once for the whole class, so the database file lives as
    * long as the class runs.
    */
   @TempDir
   static Path      dir;

   static PosCache  cache;

   static PMain     main;

   PDebug           debug;

   GFormList        list;

   GDesktopPane     desktop;

   @BeforeAll
   static void database() throws Exception {
      // No create flag here: PMain gets the plain URL because the database already exists by the
      // time it connects.
      String url = "jdbc:derby:" + dir.resolve("pos");
      // Only the tables made by TestDb matter, so its connection is closed at once.
      TestDb.create(url + ";create=true").close();
      // A separate PosCache, used only to know which cache tables an admin's list must show and in
      // what order.
      cache = new PosCache();
      main = new PMain(url);
   }

   @BeforeEach
   void form() {
      // Each test gets its own PDebug and so its own list and desktop, and forms opened by one
      // test are not seen by the next.
      debug = new PDebug(main);
      // find answers null when no such component exists, so a missing list or desktop only shows
      // up as a failure later in the test.
      list = find(debug, GFormList.class);
      desktop = find(debug, GDesktopPane.class);
   }

   @Test
   void populateListsTheToolsAndForAnAdminTheCacheTables() {
      // Without a cache or admin rights the list holds the 7 tool entries only.
      debug.populate(null, false);
      assertEquals(7, list.getModel().getSize());
      // As an admin the cache tables follow the tools, e.g. with 12 cache tables the size is 19
      // and entry 7 is the first table.
      debug.populate(cache, true);
      assertEquals(7 + cache.getCacheTables().size(), list.getModel().getSize());
      // Index 6, the last tool, is MD5, so the cache tables really start at 7.
      assertEquals("MD5", list.getModel().getElementAt(6).getTitle());
      int i = 7;
      // The tables must appear in the iteration order of getCacheTables().values().
      for (CacheTable t : cache.getCacheTables().values()) {
         assertEquals(t.getTableName(), list.getModel().getElementAt(i++).getTitle());
      }
   }

   @Test
   void sqlEntriesChangeAndShowTheDatabase() {
      debug.populate(cache, true);
      PosToolForm test = choose("Test");
      click(test, "Test");
      // The Test tool's output names the database product it reached.
      assertTrue(test.output.getText().contains("Apache Derby"), test.output.getText());

      PosToolForm sql = choose("SQL");
      sql.input.setText("INSERT INTO currencies (tenant_no, currency_cd, currency_symbol) VALUES (1, 'EUR', 'E');");
      click(sql, "Execute");
      // The SQL tool reports the update count of the single statement.
      assertEquals("1 row(s)", sql.output.getText());

      PosToolForm multi = choose("SQLMulti");
      // The EUR row duplicates the one inserted just above, so the second statement fails and USD
      // is never run.
      multi.input.setText("INSERT INTO currencies VALUES (1, 'CHF', 'Fr');\nINSERT INTO currencies VALUES (1, 'EUR', 'E');\nINSERT INTO currencies VALUES (1, 'USD', '$');");
      click(multi, "Execute");
      // Each statement's result is prefixed with its number, so the first succeeds and the second
      // starts its own line.
      assertTrue(multi.output.getText().startsWith("1: 1 row(s)\n2: "), multi.output.getText());
      assertTrue(multi.output.getText().contains("duplicate key"), "stops at the failing statement");

      PosSQLSelect select = (PosSQLSelect) choose("SQLSelect");
      select.input.setText("SELECT currency_cd FROM currencies ORDER BY currency_cd");
      click(select, "Select");
      // Only CHF and EUR exist because the multi-statement run stopped before USD, and ORDER BY
      // puts CHF first.
      assertEquals(2, select.table.getRowCount());
      assertEquals("CHF", select.table.getValueAt(0, 0));

      // A cache table's title opens a VFDebugTable instead of a tool form; it shows the two rows
      // and the three columns of currencies.
      VFDebugTable table = assertInstanceOf(VFDebugTable.class, choose("currencies"));
      assertEquals("2 row(s)", table.output.getText());
      assertEquals(3, table.table.getColumnCount());

      int open = desktop.getAllFrames().length;
      assertEquals(sql, choose("SQL"));
      // Choosing an already open title answers the same form and leaves the desktop's frame count
      // unchanged.
      assertEquals(open, desktop.getAllFrames().length, "an open form comes to the front, no second one opens");
   }

   @Test
   void codingEntriesAnswerForTheTypedText() {
      debug.populate(null, false);
      PosAes aes = (PosAes) choose("AES");
      // Sixteen ASCII characters make a 16-byte key, the smallest AES key size.
      aes.key.setText("0123456789abcdef");
      aes.input.setText("Kasse 1");
      click(aes, "Encrypt");
      // Only the length of the encrypted text is checked; the decryption below proves that it
      // holds the input.
      assertEquals(24, aes.output.getText().length());
      aes.input.setText(aes.output.getText());
      click(aes, "Decrypt");
      assertEquals("Kasse 1", aes.output.getText());

      PosToolForm base64 = choose("BASE64");
      base64.input.setText("Kasse 1");
      click(base64, "Encode");
      assertEquals("S2Fzc2UgMQ==", base64.output.getText());

      PosToolForm md5 = choose("MD5");
      md5.input.setText("The quick brown fox jumps over the lazy dog");
      click(md5, "MD5");
      assertEquals("9e107d9d372bb6826bd81d3542a419d6", md5.output.getText());
   }

   /** Clicks the list entry with the given title and answers the form open under that title. */
   private PosToolForm choose(String title) {
      // The loop does not stop at a match, so two entries with the same title would both be
      // clicked.
      for (int i = 0; i < list.getModel().getSize(); i++) {
         if (list.getModel().getElementAt(i).getTitle().equals(title)) {
            list.setSelectedIndex(i);
            // A single-click MOUSE_CLICKED at the list's corner; the list acts on its selected
            // index, which is set just before.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
         }
      }
      // The form is found by its frame title, which must equal the list entry's title.
      for (JInternalFrame f : desktop.getAllFrames()) {
         if (f.getTitle().equals(title)) {
            // A content pane that is not a PosToolForm throws ClassCastException here instead of
            // failing the assertion.
            return (PosToolForm) f.getContentPane();
         }
      }
      throw new AssertionError("no form open for " + title);
   }

   private static void click(Container form, String text) {
      // doClick fires the button's action at once on this thread, so its output can be read right
      // after.
      find(form, AbstractButton.class, text).doClick();
   }

   private static <T> T find(Container c, Class<T> type) {
      return find(c, type, null);
   }

   /**
    * Depth-first search that answers the first match in component order, or null. A non-null text
    * is compared through a cast to AbstractButton, so it may only be used with button types.
    */
   private static <T> T find(Container c, Class<T> type, String text) {
      for (Component x : c.getComponents()) {
         if (type.isInstance(x) && (text == null || text.equals(((AbstractButton) x).getText()))) {
            return type.cast(x);
         }
         if (x instanceof Container) {
            T t = find((Container) x, type, text);
            if (t != null) {
               return t;
            }
         }
      }
      return null;
   }

}
