/*
 * Returns the MD5 digest of a string, encoded with the platform default charset, as 32 uppercase
 * hex characters.
 */
package app.ui.main;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {
    public static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String md5Hex(String input) throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(input.getBytes());
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign-extended bits: byte -91 (0xA5) yields indices 10 and 5, giving
            // "A5".
            sb.append(HEX_CHARS[(b >> 4) & 15]);
            sb.append(HEX_CHARS[b & 15]);
        }
        return sb.toString();
    }
}
