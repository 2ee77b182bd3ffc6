package net.taldatec.gui.control;

import java.awt.Component;
import java.awt.Container;

/**
 * The language the program's texts are shown in.
 */
public class GLanguage {

   /**
    * Calls updateLanguage(this) on the given component and on every component below it that is an
    * IControl.
    */
   public void updateCascade(Component c) {
      if (c instanceof IControl) {
         ((IControl) c).updateLanguage(this);
      }
      if (c instanceof Container) {
         for (Component child : ((Container) c).getComponents()) {
            updateCascade(child);
         }
      }
   }

}
