package android.digest;

import android.thirdparty.commonlib.util.codec.encoding.HexCodec;
import android.thirdparty.commonlib.util.codec.encoding.StringBytes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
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
        return sha256(StringBytes.toBytes(key));
    }

    public static String sha256Hex(String input) {
        return HexCodec.toHex(sha256OfString(input));
    }

}
