package net.mibetix.pos.app.controls;

import java.util.EventObject;

/**
 * Fired when an entry of a GFormList is chosen.
 */
public class FormEvent extends EventObject {

   private static final long serialVersionUID = 1L;

   private final FormAction  action;

   public FormEvent(Object source, FormAction action) {
      super(source);
      this.action = action;
   }

   public FormAction getAction() {
      return action;
   }

}
