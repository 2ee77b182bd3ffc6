/*
 * Receives the FormEvent a GFormList fires when an entry is chosen.
 */
package net.mibetix.pos.app.controls;

import java.util.EventListener;

public interface FormEventListener extends EventListener {

   void processFormEvent(FormEvent e);

}
