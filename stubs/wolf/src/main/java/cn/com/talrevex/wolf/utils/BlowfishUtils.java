// Stand-in for the maker's wolf library (no registry serves it): Blowfish through the JDK.
package cn.com.talrevex.wolf.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public class BlowfishUtils {

    /**
     * Blowfish-encrypts the UTF-8 bytes of data with the key's UTF-8 bytes; the ciphertext is Base64 text.
     */
    public static String encryptBlowfish(String data, String key) {
        return SecurityUtils.encode2StringByBase64(
                SecurityUtils.crypt("Blowfish", Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decryptBlowfish(String ciphertext, String key) {
        return new String(SecurityUtils.crypt("Blowfish", Cipher.DECRYPT_MODE,
                SecurityUtils.decodeBase64(ciphertext), key), StandardCharsets.UTF_8);
    }
}
