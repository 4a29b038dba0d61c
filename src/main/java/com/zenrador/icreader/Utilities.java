package com.zenrador.icreader;

public class Utilities {
    /**
     * Two upper-case hex digits a byte, no separators: 01 02 0A FF gives "01020AFF".
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte value : b) {
            // Masked to an int from 0 to 255, so byte -1 prints as "FF" rather than "FFFFFFFF".
            sb.append(String.format("%02X", value & 0xFF));
        }
        return sb.toString();
    }
}
