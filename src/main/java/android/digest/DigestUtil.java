/*
 * Hashes bytes or strings with SHA-256, encoding strings as UTF-8 first and returning either the
 * raw digest bytes or their lowercase hex text.
 */
package android.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;

public class DigestUtil {
    /**
     * Each call returns a new MessageDigest instance. An unknown algorithm name comes back as an
     * unchecked IllegalArgumentException that wraps the NoSuchAlgorithmException.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getSha256Digest() {
        return getDigest("SHA-256");
    }

    public static byte[] sha256(byte[] input) {
        return getSha256Digest().digest(input);
    }

    public static byte[] sha256OfString(String key) {
        return sha256(StringUtils.getBytesUtf8(key));
    }

    public static String sha256Hex(String input) {
        return Hex.encodeHexString(sha256OfString(input));
    }

}
