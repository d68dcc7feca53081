/*
 * Hashes the UTF-8 bytes of the text with SHA-256 and writes each of the 32 digest bytes as two
 * lower-case hex digits, giving 64 characters.
 */
package product.clicklabs.jugnoo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a string, as lower-case hex.
 */
public class SHA256Convertor {

    public static String getSHA256String(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a negative byte as its unsigned value, so -1 gives ff and 10 gives
                // 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
