package net.taldatec.gui.control;

import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Desktop pane that opens forms by class name, each in its own internal frame.
 */
public class GDesktopPane extends JDesktopPane {

   private static final long serialVersionUID = 1L;

   /**
    * Opens the form class className, built through its public (IBase, Object parameter)
    * constructor, in an internal frame titled title. A form already open under the same key is
    * brought to the front instead.
    */
   public void openForm(Icon icon, String className, Object parameter, String key, String title, IBase base) {
      for (JInternalFrame f : getAllFrames()) {
         if (key.equals(f.getName())) {
            select(f);
            return;
         }
      }
      JComponent form;
      try {
         form = (JComponent) Class.forName(className).getConstructor(IBase.class, Object.class).newInstance(base, parameter);
      }
      catch (ReflectiveOperationException ex) {
         throw new IllegalStateException("cannot open form " + className, ex);
      }
      JInternalFrame f = new JInternalFrame(title, true, true, true, true);
      f.setName(key);
      if (icon != null) {
         f.setFrameIcon(icon);
      }
      f.setContentPane(form);
      f.pack();
      int n = getAllFrames().length % 10;
      f.setLocation(24 * n, 24 * n);
      add(f);
      f.setVisible(true);
      select(f);
   }

   private void select(JInternalFrame f) {
      f.moveToFront();
      try {
         f.setSelected(true);
      }
      catch (PropertyVetoException ex) {
         // the frame refused the focus; it stays in front unselected
      }
   }

}
