package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a Base64 AES text with a Base64 key. Gives null when the text or key cannot be used.
 */
public class StringCipher {

    public static String decrypt(String data, String b64Key) {
        try {
            byte[] key = Base64.decode(b64Key, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.error("StringCipher", "decrypt failed: " + e);
            return null;
        }
    }
}
