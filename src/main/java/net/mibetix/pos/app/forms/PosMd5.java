package net.mibetix.pos.app.forms;

import org.apache.commons.codec.digest.DigestUtils;

import net.taldatec.gui.control.IBase;

/**
 * The MD5 hash of the UTF-8 bytes of the input text, in hex.
 */
public class PosMd5 extends PosToolForm {

   private static final long serialVersionUID = 1L;

   public PosMd5(IBase base, Object parameter) {
      super(base);
      addButton("MD5", DigestUtils::md5Hex);
   }

}
