/*
 * Converts between bytes and lower-case hex text and packs ints into byte arrays and back. The
 * alias methods only forward to toHex or fromHex.
 */
package util;

import java.util.Arrays;

/**
 * Hex text and byte helpers. Multi-byte integers are little-endian, as in the device's frames.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Byte 0xAF is -81 in Java; >> 4 gives -6, and & 0x0f turns that into 10, digit 'a',
            // while the low nibble gives 'f'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] data) {
        return toHex(data);
    }

    public static String encode(byte[] data) {
        return toHex(data);
    }

    public static String bytesToString(byte[] data) {
        // A null array comes out as the text null instead of throwing.
        return data == null ? "null" : toHex(data);
    }

    /**
     * Either case is read; a character that is not a hex digit throws NumberFormatException.
     */
    public static byte[] fromHex(String hex) {
        // An odd length drops the last character: "abc" gives one byte, 0xab.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair parses to 0..255 and the cast wraps it: "ff" becomes -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    public static byte[] decode(String hex) {
        return fromHex(hex);
    }

    /**
     * The low length bytes of value, least significant first.
     */
    public static byte[] intToBytes(int value, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            // intToBytes(0x1234, 2) gives {0x34, 0x12}; a shorter length drops the high bytes.
            out[i] = (byte) ((long) value >> (8 * i));
        }
        return out;
    }

    /**
     * Reads bytes least significant first (4 bytes make a full int).
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
            // The last byte goes in first and ends most significant: {0x34, 0x12} gives 0x1234.
            // The 0xff mask keeps a negative byte from spreading sign bits, and with more than
            // four bytes the highest-index ones are shifted out.
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    public static void wipe(byte[] data) {
        // Overwrites in place, so every holder of this array sees the zeros.
        Arrays.fill(data, (byte) 0);
    }
}
