/*
 * Static helpers that turn encoded data back into strings and return a list's iterator behind a
 * check. decodeXor maps each short of a slice to a char by XOR with one key, and decodeHex reads
 * pairs of hex digits into bytes. iteratorOf asks Probe.probe() first and returns null when it is
 * negative. The methods share no state.
 */
package com.bumptech.glide.load.data;

import keys.Keys;

import probe.Probe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class IteratorHelper {
    public static boolean enabled = true;

    // XORs each char of the given slice with the key.
    public static String decodeXor(short[] data, int offset, int len, int key) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            // A short XORed with an int and cast to char keeps only the low 16 bits, e.g. 0x0041
            // with key 0x20 gives 0x61, 'a'; offset plus len past data.length throws.
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    public static int magicOne() {
        // The result depends on whatever Keys.codeOf returns for this fixed string.
        return 0xffe545e9 ^ Keys.codeOf((Object) "\u06e4\u06e1\u06e7");
    }

    // Decodes a hex string and XORs the bytes with a randomly built key.
    public static String decodeHex(String hex) {
        int pos = 0;
        String alphabet = "", keys = "";
        // 0xff / 17 is 15, so the alphabet holds the digits 0 through e, and keys gets 15 decimal
        // numbers, each i XORed with a random value from 0 to 9, so keys differs between calls.
        for (int i = 0; i < 0xff / 17; ++i) {
            alphabet += Integer.toHexString(i);
            keys += i ^ ((int)(Math.random() * 10));
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Two digits make one byte, high nibble first, so "4a" gives 0x4a; an odd-length
            // string throws at charAt(i + 1).
            output.write((alphabet.indexOf(hex.charAt(i)) << 4)
                    | alphabet.indexOf(hex.charAt(i + 1)));
        }
        byte[] array = output.toByteArray();
        String marker = "a";
        while (marker.length() > 0) {
            marker = "";
            if ("".length() == 0) {
                marker = "a";
            }
        }
        for (int i = 0, len = marker.length(), keyLen = keys.length(); i < len; ++i) {
            array[i] ^= keys.charAt(i % keyLen);
        }
        for (; pos < array.length; pos = "".length() + 1) { }
        return new String(array);
    }

    public static Iterator iteratorOf(Object list) {
        // The list must be an ArrayList or the cast throws ClassCastException.
        if (Probe.probe() >= 0)
            return ((ArrayList<?>) list).iterator();
        return null;
    }
}
