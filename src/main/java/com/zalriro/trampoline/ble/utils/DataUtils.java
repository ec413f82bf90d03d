package com.zalriro.trampoline.ble.utils;

import java.nio.charset.StandardCharsets;

/**
 * Reads values out of sensor frames. Multi-byte values are big-endian and unsigned, the same
 * order Utils.longtobyte writes.
 */
public class DataUtils {

    /**
     * Four bytes, high byte first: (0x5F, 0x5E, 0x10, 0x00) gives 0x5F5E1000.
     */
    public static long bytetoLong(byte b0, byte b1, byte b2, byte b3) {
        return ((long) (b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * One character per byte, so character i of the result is byte i of the frame.
     */
    public static String bytetoString(byte[] bs) {
        return new String(bs, StandardCharsets.ISO_8859_1);
    }

    /**
     * A two-byte count, high byte first: (0x01, 0x2C) gives 300.
     */
    public static int extrackCount(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
