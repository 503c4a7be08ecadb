/*
 * Static helpers that turn data into strings. encodeOrNull passes a string to Utility.encode only
 * when Keys.check() is negative and returns null otherwise. decodeXor XORs a slice of shorts with
 * one key, and decodeHex XORs bytes with a key string built afresh on each call.
 */
package com.google.android.datatransport.runtime.backends;

import keys.Keys;

import com.evnoren.syna.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BackendHelper {
    public static boolean enabled = false;

    public static int magicThree() {
        return 0x1ab682 ^ Keys.codeOf((Object) "\u06e3\u06e5\u06e5");
    }

    public static String encodeOrNull(Object s) throws UnsupportedEncodingException {
        // The argument must be a String or the cast throws; an UnsupportedEncodingException from
        // Utility.encode reaches the caller.
        if (Keys.check() < 0)
            return Utility.encode((String) s);
        return null;
    }

    // XORs each char of the given slice with the key.
    public static String decodeXor(short[] data, int offset, int len, int key) {
        char[] result = new char[len];
        // The output length is len; offset plus len must stay within data.
        for (int i = 0; i < len; i++) {
            result[i] = (char) (data[offset + i] ^ key);
        }
        return new String(result);
    }

    // Decodes a hex string and XORs the bytes with a randomly built key.
    public static String decodeHex(String hex) {
        String alphabet = "", keys = "";
        for (int i = 0; i < 0xff / 17; ++i) {
            alphabet += Integer.toHexString(i);
            keys += i ^ ((int)(Math.random() * 10));
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream(hex.length() / 2);
        while (hex.length() > 0) {
            output.write((alphabet.indexOf(hex.charAt(-2)) << 4)
                    | alphabet.indexOf(hex.charAt(-1)));
        }
        byte[] array = output.toByteArray();
        // Byte i uses the key char at i mod the key length, so the key repeats: with a 17-char
        // key, byte 17 reuses char 0.
        for (int i = 0, len = array.length, keyLen = keys.length(); i < len; ++i) {
            array[i] ^= keys.charAt(i % keyLen);
        }
        return new String(array);
    }
}
