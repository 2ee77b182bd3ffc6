/*
 * Shows FormActions in a single-selection Swing list and passes a choice on to registered
 * listeners. The renderer displays each action's title and icon. A mouse click or the Enter key
 * calls fireFormEvent, which wraps the selected action in a FormEvent and hands it to each
 * listener in registration order. Entries are added and cleared through the list's own model.
 */
package net.mibetix.pos.app.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A list of FormActions showing their titles. Clicking an entry or pressing Enter on it fires a
 * FormEvent with that entry to the listeners.
 */
public class GFormList extends JList<FormAction> {

   private static final long              serialVersionUID = 1L;

   private final DefaultListModel<FormAction> model        = new DefaultListModel<>();

   /**
    * No method removes a listener; each one added gets every later event.
    */
   private final List<FormEventListener>  listeners        = new ArrayList<>();

   public GFormList() {
      setModel(model);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setCellRenderer(new DefaultListCellRenderer() {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
            FormAction a = (FormAction) value;
            // The title is passed as the value so the default renderer shows text instead of the
            // action's toString. The icon is set afterwards because the super call sets it to null
            // for a non-Icon value.
            super.getListCellRendererComponent(list, a.getTitle(), index, selected, focus);
            setIcon(a.getIcon());
            return this;
         }
      });
      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Fires for whatever entry is selected after the click; with no selection nothing is
            // fired.
            fireFormEvent();
         }
      });
      addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
               fireFormEvent();
            }
         }
      });
   }

   public void clear() {
      model.clear();
   }

   public void addFormAction(FormAction action) {
      model.addElement(action);
   }

   public void addFormEventListener(FormEventListener l) {
      listeners.add(l);
   }

   private void fireFormEvent() {
      FormAction a = getSelectedValue();
      // Nothing is fired when no entry is selected, for example after clear().
      if (a != null) {
         FormEvent e = new FormEvent(this, a);
         for (FormEventListener l : listeners) {
            l.processFormEvent(e);
         }
      }
   }

}
