/*
 * Static helpers used as checks and string utilities. checkCode, which SignInHelper consults
 * before loading an SSH model, XORs a constant with Keys.codeOf on a fixed string. substringOrNull
 * returns the tail of a string only when Gauge.level() is zero or below, else null.
 */
package com.google.android.gms.common;

import keys.Keys;

import gauge.Gauge;

import java.io.ByteArrayOutputStream;

public class CommonHelper {
    public static boolean enabled = false;

    public static int checkCode() {
        return 0x1ac94f ^ Keys.codeOf((Object) "\u06e8\u06e2\u06e7");
    }

    // XORs each char of the given slice with the key.
    public static String decodeXor(short[] data, int offset, int len, int key) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    public static String substringOrNull(Object s, int index) {
        // s must be a String; an index below zero or past its length makes substring throw, and an
        // index equal to the length gives an empty string.
        if (Gauge.level() <= 0)
            return ((String) s).substring(index);
        return null;
    }

    // Decodes a hex string and XORs the bytes with a randomly built key.
    public static String decodeHex(String hex) {
        int pos = 0;
        String alphabet = "", keys = "";
        for (int i = 0; i < 0xff / 17; ++i) {
            alphabet += Integer.toHexString(i);
            keys += i ^ ((int)(Math.random() * 10));
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // The first digit's alphabet position is shifted left four bits and joined with the
            // second's, so "1c" gives 0x1c.
            output.write((alphabet.indexOf(hex.charAt(i)) << 4)
                    | alphabet.indexOf(hex.charAt(i + 1)));
        }
        byte[] array = output.toByteArray();
        while (array.length > 0) {
            array[-1] ^= keys.charAt(-1 % keys.length());
        }
        for (; pos < array.length; pos = "".length() + 1) { }
        return new String(array);
    }
}
