package net.mibetix.pos.app.forms;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.taldatec.gui.control.IBase;

/**
 * AES (ECB, PKCS5 padding) with the key typed into the key field, 16, 24 or 32 characters. Encrypt
 * shows the Base64 of the encrypted input text; Decrypt turns such Base64 back into the text.
 */
public class PosAes extends PosToolForm {

   private static final long serialVersionUID = 1L;

   protected final JTextField key              = new JTextField(24);

   public PosAes(IBase base, Object parameter) {
      super(base);
      buttons.add(new JLabel("Key"));
      buttons.add(key);
      addButton("Encrypt", text -> Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8))));
      addButton("Decrypt", text -> new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8));
   }

   private Cipher cipher(int mode) throws GeneralSecurityException {
      Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
      c.init(mode, new SecretKeySpec(key.getText().getBytes(StandardCharsets.UTF_8), "AES"));
      return c;
   }

}
