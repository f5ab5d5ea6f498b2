// Stand-in for FastBle (com.clj.fastble, not served here): bytes as lowercase hex for logs.
package com.clj.fastble.utils;

public class HexUtil {

    /**
     * {0x0A, (byte) 0xFF} gives "0aff", or "0a ff" with addSpace. Null gives null.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (addSpace && i > 0) {
                sb.append(' ');
            }
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(data[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
