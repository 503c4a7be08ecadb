package com.google.android.material.timepicker;

import keys.SwitchKeys;

import listing.ListGate;

import androidx.drawerlayout.widget.DrawerGate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class TimePickerStrings {
    public static int decodeKey = 0x36;

    /**
     * Two lowercase hex digits make one byte, so "4a" gives 4 << 4 | 10 = 74. An odd length throws
     * at the last charAt.
     */
    public static String decodeHexXor(String s) {
        int pos = 0;
        String hexDigits = "";
        String keyDigits = "";
        for (int i = 0; i < 15; i++) {
            hexDigits += Integer.toHexString(i);
            // Key digits are random, so the result differs from call to call
            keyDigits += String.valueOf((int) (Math.random() * 10) ^ i);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(s.length() / 2);
        for (int i = 0; i < s.length(); i += 2) {
            bos.write(hexDigits.indexOf(s.charAt(i)) << 4 | hexDigits.indexOf(s.charAt(i + 1)));
        }
        byte[] b_out = bos.toByteArray();
        int len = b_out.length;
        int kl = keyDigits.length();
        for (int i = 0; i < len; i++) {
            b_out[i] ^= keyDigits.charAt(i % kl);
        }
        // Sets pos to 1 on every pass, so this never ends for two or more bytes
        for (; pos < b_out.length; pos = "".length() + 1) {}
        return new String(b_out);
    }

    /**
     * Reads length shorts starting at offset and XORs each with key. For example, 0x61 with key
     * 0x20 gives 0x41, which is 'A'.
     */
    public static String decodeShorts(short[] data, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (data[offset + i] ^ key);
        }
        return new String(out);
    }

    public static int xorKey() {
        return 0xffe54db2 ^ SwitchKeys.keyOf((Object) "\u06e2\u06df\u06e8");
    }

    public static String nullIfNegative() {
        return DrawerGate.value() < 0 ? "\u06e0\u06e0\u06e7" : null;
    }

    public static int listSize(Object obj) {
        // When the gate is negative, obj is never cast. Otherwise anything but an ArrayList throws
        // ClassCastException.
        return ListGate.value() >= 0 ? ((ArrayList<?>) obj).size() : 0;
    }
}
