// Stand-in for the maker's wolf library (no registry serves it): AES and Base64 through the JDK.
package cn.com.talrevex.wolf.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    /**
     * AES-encrypts the UTF-8 bytes of data with the key's UTF-8 bytes (16 or 32 of them).
     */
    public static byte[] encodeByAes(String data, String key) {
        return crypt("AES", Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static byte[] decodeByAes(byte[] data, String key) {
        return crypt("AES", Cipher.DECRYPT_MODE, data, key);
    }

    public static String encode2StringByBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.getDecoder().decode(data);
    }

    static byte[] crypt(String algorithm, int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + " failed", e);
        }
    }
}
