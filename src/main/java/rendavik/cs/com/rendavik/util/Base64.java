package rendavik.cs.com.rendavik.util;

/**
 * Standard Base64 (RFC 4648, padded, no line breaks) for the preference utils.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
