/*
 * Byte-array helpers for slicing, uppercase hex rendering with and without spaces, and a marker
 * check that hasMagicHeader performs on the toHex string.
 */
package ble.util;

import java.util.Locale;

public class HexUtil2 {

    public static byte[] subBytes(byte[] src, int begin, int count) {

        // Returns null for a zero count or one longer than the array, and src itself when count
        // equals the length, whatever begin is. Otherwise it copies count bytes from begin: length
        // 5, begin 1, count 3 gives bytes 1 to 3. If begin plus count runs past the end, it
        // throws.
        if (src.length < count || count == 0) {
            return null;
        }
        if (src.length == count) {
            return src;
        }
        byte[] bs = new byte[count];
        for (int i = 0; i < count; i++) {
            bs[i] = src[begin++];
        }
        return bs;
    }

    public static String toSpacedHex(byte[] btArr) {
        String str = "";
        StringBuilder sb = new StringBuilder(str);
        if (btArr != null && btArr.length > 0) {
            for (int i = 0; i < btArr.length; i++) {
                String hex = Integer.toHexString(btArr[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                if (i == btArr.length - 1) {
                    sb.append(hex.toUpperCase(Locale.US));
                } else {
                    sb.append(hex.toUpperCase(Locale.US));
                    sb.append(" ");

                }
            }
            return sb.toString();
        }
        return null;
    }

    public static boolean hasMagicHeader(byte[] pack) {
        String str = toHex(pack);

        if (str.contains("FF") || str.contains("ff")) {
            int startIndex = str.indexOf("FF");
            // Only an even index is a byte boundary: bytes 0x0F 0xF0 give "0FF0" with FF at index
            // 1, which is skipped.
            while (startIndex >= 0 && startIndex % 2 != 0) {
                startIndex = str.indexOf("FF", startIndex + 1);
            }
            if (startIndex < 0) {
                return false;
            }
            startIndex = startIndex / 2;
            // Only the first aligned FF is tested, against a fixed four-byte code. An FF among the
            // last four bytes makes these reads throw ArrayIndexOutOfBoundsException.
            byte[] codeByte = new byte[]{pack[startIndex + 1], pack[startIndex + 2], pack[startIndex + 3], pack[startIndex + 4]};
            String code = toHex(codeByte);
            String magic = "31323334";

            if (code.equals(magic)) {
                return true;
            }
        }
        return false;
    }

    public static String toHex(byte[] buf) {
        byte[] cBuf = new byte[buf.length * 2];
        for (int i = 0; i < buf.length; i++) {
            cBuf[i * 2] = hexChars[(buf[i] >> 4) & 0x0f];
            cBuf[i * 2 + 1] = hexChars[buf[i] & 0x0f];
        }
        return new String(cBuf);
    }

    public static final byte[] hexChars = "0123456789ABCDEF".getBytes();

}
