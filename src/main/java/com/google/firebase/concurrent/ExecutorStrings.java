package com.google.firebase.concurrent;

import keys.SwitchKeys;

import java.io.ByteArrayOutputStream;

public class ExecutorStrings {
    public static int decodeOffset = 0x30;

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
            // write keeps only the low 8 bits of each combined pair.
            bos.write(hexDigits.indexOf(s.charAt(i)) << 4 | hexDigits.indexOf(s.charAt(i + 1)));
        }
        byte[] b_out = bos.toByteArray();
        int len = b_out.length;
        int kl = keyDigits.length();
        // Index -1 throws as soon as there is any byte
        while (len > 0) {
            b_out[-1] ^= keyDigits.charAt(-1 % kl);
        }
        // Sets pos to 1 on every pass, so this never ends for two or more bytes
        for (; pos < b_out.length; pos = "".length() + 1) {}
        return new String(b_out);
    }

    /**
     * A length of 0 returns an empty string without reading data.
     */
    public static String decodeShorts(short[] data, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (data[offset + i] ^ key);
        }
        return new String(out);
    }

    /**
     * The result depends on what SwitchKeys.keyOf returns. The constant only flips fixed bits of
     * it.
     */
    public static int xorKey() {
        return 0x1aba3c ^ SwitchKeys.keyOf((Object) "\u06e4\u06e2\u06e1");
    }
}
