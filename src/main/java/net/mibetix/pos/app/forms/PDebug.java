/*
 * Builds a debug panel from a split pane. The left side holds a navigation panel above a scrolling
 * GFormList of form actions, and the right side is a GDesktopPane where forms open. The panel
 * registers itself as the list's FormEventListener, so a selection in the list reaches
 * processFormEvent, which opens that action's form class in the desktop pane. populate fills the
 * list with fixed tool entries and, when admin is true, adds one entry per cache table.
 */
package net.mibetix.pos.app.forms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.taldatec.gui.control.GDesktopPane;
import net.taldatec.gui.control.GLanguage;
import net.taldatec.gui.control.IBase;
import net.taldatec.gui.control.IControl;
import net.taldatec.gui.control.IForm;
import net.taldatec.gui.layout.VerticalFlowLayout;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.mibetix.pos.app.controls.FormAction;
import net.mibetix.pos.app.controls.FormEvent;
import net.mibetix.pos.app.controls.FormEventListener;
import net.mibetix.pos.app.controls.GFormList;

import org.jdesktop.swingx.JXPanel;

public class PDebug extends JXPanel implements IForm, IControl, FormEventListener, IPermissionListener {

   private static final long   serialVersionUID = 1L;

   private IBase               base;

   private JSplitPane          splitPane        = new JSplitPane();

   private JScrollPane         scrollPane       = new JScrollPane();

   private GDesktopPane        desktopPane      = new GDesktopPane();

   private GFormList           list             = new GFormList();

   private JXPanel             navPanel         = new JXPanel(new VerticalFlowLayout());

   private JXPanel             leftPanel        = new JXPanel(new BorderLayout());

   private PMain               main;

   /**
    * base is taken from main once here and kept for getBase and processFormEvent, so main must be
    * non-null.
    */
   public PDebug(PMain main) {
      super();
      this.main = main;
      this.base = main.getBase();

      this.setLayout(new BorderLayout());

      this.add(splitPane, BorderLayout.CENTER);
      scrollPane.setViewportView(list);

      // Gives the left column, which holds the navigation panel and the list, 165 pixels before
      // the divider.
      splitPane.setDividerLocation(165);

      leftPanel.add(navPanel, BorderLayout.NORTH);
      leftPanel.add(scrollPane, BorderLayout.CENTER);
      splitPane.setLeftComponent(leftPanel);

      splitPane.setRightComponent(desktopPane);

      // Without this registration, selecting an entry in the list would open nothing, because
      // processFormEvent is the only place forms are opened.
      list.addFormEventListener(this);
   }

   public JXPanel getOfflineMarkComponent() {
      return navPanel;
   }

   public void populate(Cache cache, boolean admin) {
      // Clearing first lets populate run again without adding the fixed tool entries a second
      // time.
      list.clear();

      list.addFormAction(new FormAction("test", "test", null, PosTest.class.getName(), "Test", null));
      list.addFormAction(new FormAction("SQL", "SQL", null, PosSQL.class.getName(), "SQL", null));
      list.addFormAction(new FormAction("SQLSelect", "SQLSelect", null, PosSQLSelect.class.getName(), "SQLSelect", null));
      list.addFormAction(new FormAction("SQLMulti", "SQLMulti", null, PosMultiSQL.class.getName(), "SQLMulti", null));
      list.addFormAction(new FormAction("AES", "AES", null, PosAes.class.getName(), "AES", null));
      list.addFormAction(new FormAction("BASE64", "BASE64", null, PosBase64.class.getName(), "BASE64", null));
      list.addFormAction(new FormAction("MD5", "MD5", null, PosMd5.class.getName(), "MD5", null));

      // Table entries are added only for admins. Each action carries the CacheTable object itself,
      // and the entries follow the key order of the map returned by getCacheTables.
      if (admin) {
         Iterator<String> i = cache.getCacheTables().keySet().iterator();
         while (i.hasNext()) {
            String n = i.next();
            CacheTable t = cache.getCacheTables().get(n);
            list.addFormAction(new FormAction("nav", t.getTableName(), null, VFDebugTable.class.getName(), t.getTableName(), t));
         }
      }

      // Called last so that it runs after every entry has been added.
      this.getBase().getCurrentLanguage().updateCascade(this);
   }

   public void processFormEvent(FormEvent e) {
      // Passes null as the first argument and the shared base. The form class name, parameter, key
      // and title all come from the FormAction that raised the event.
      desktopPane.openForm(null, e.getAction().getFormClassName(), e.getAction().getParameter(), e.getAction().getKey(), e.getAction().getTitle(), base);
   }

   public void actionPerformed(ActionEvent e) {
   }

   public IForm getForm() {
      return this;
   }

   public String getControlId() {
      return "debug";
   }

   public IBase getBase() {
      return base;
   }

   public String getFormId() {
      return "debug";
   }

   public void updateLanguage(GLanguage language) {
   }

   public void permissionChanged(boolean managerMode) {
   }

}
