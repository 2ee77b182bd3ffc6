package net.mibetix.pos.app.forms;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.taldatec.gui.control.IBase;

/**
 * Base64 of the UTF-8 bytes of the input text, and back.
 */
public class PosBase64 extends PosToolForm {

   private static final long serialVersionUID = 1L;

   public PosBase64(IBase base, Object parameter) {
      super(base);
      addButton("Encode", text -> Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
      addButton("Decode", text -> new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8));
   }

}
