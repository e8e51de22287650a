// Stand-in for a third-party codec library that no registry serves: hands on to commons-codec.
package android.thirdparty.commonlib.util.codec.encoding;

import org.apache.commons.codec.binary.StringUtils;

public class StringBytes {
    public static byte[] toBytes(String text) {
        return StringUtils.getBytesUtf8(text);
    }
}
