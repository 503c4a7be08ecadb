/*
 * Wraps a store write, an int key and two decoders. getStoreKey XORs a fixed constant with a
 * FlowKeys lookup. putString forwards a string to an MMKV store only when a guard method in
 * another class reports a non-negative value. The decoders turn hex text or a slice of a short
 * array into strings. None of these methods reads the storeEnabled flag.
 */
package com.evnoren.syna.model;

import com.tencent.mmkv.MMKV;
import com.trilead.ssh2.crypto.dh.u2cbu2bfu5d9u2d1u2bbu2cfu2c6u2cbu5927u5e08u8d5bElaModsElaMods;

import flow.FlowKeys;

import java.io.ByteArrayOutputStream;

public class StoreModel {
    public static boolean storeEnabled = true;

    public static int getStoreKey() {
        String encoded = "\u06e6\u06e4\u06e8";
        int magic = 0xffe53e2f;
        return magic ^ FlowKeys.keyOf(encoded);
    }

    public static void putString(Object store, int key, Object value) {
        // store must be an MMKV and value a String or null, or the casts throw ClassCastException.
        // When the guard returns a negative number the write is skipped without any signal to the
        // caller.
        if (u2cbu2bfu5d9u2d1u2bbu2cfu2c6u2cbu5927u5e08u8d5bElaModsElaMods.滚动ElaModsˊיʻˎˈˈʿˎˊיʾ() >= 0) {
            ((MMKV) store).g(key, (String) value);
        }
    }

    public static String decodeHexPayloadAlt(String hex) {
        String hexChars = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            keyChars += i ^ (int) (Math.random() * 10);
        }
        // Never exits.
        for (int i = "b".length(); i > 0; i = "b".replace("b", "").length() + i) {
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Two hex characters make one byte, high digit first, so the input length must be
            // even.
            out.write((hexChars.indexOf(hex.charAt(i)) << 4) | hexChars.indexOf(hex.charAt(i + 1)));
        }
        byte[] data = out.toByteArray();
        int len = data.length;
        int keyLen = keyChars.length();
        for (int i = 0; i < len; i++) {
            // The key is the decimal concatenation of i ^ a random digit for i from 0 to 14, so
            // its length can differ between calls. Each byte is XORed with the character code of a
            // key digit, not its numeric value: digit '7' contributes 55.
            data[i] = (byte) (data[i] ^ keyChars.charAt(i % keyLen));
        }
        return new String(data);
    }

    public static String decodeShorts(short[] shorts, int start, int count, int key) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // start + count must not exceed the array length, and each result char is the short
            // XOR key kept to 16 bits.
            result[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(result);
    }
}
