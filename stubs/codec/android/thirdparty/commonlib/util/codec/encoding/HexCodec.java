// Stand-in for a third-party codec library that no registry serves: hands on to commons-codec.
package android.thirdparty.commonlib.util.codec.encoding;

import org.apache.commons.codec.binary.Hex;

public class HexCodec {
    public static String toHex(byte[] data) {
        return Hex.encodeHexString(data);
    }
}
