/*
 * Turns encoded inputs into keys and text. getDataKey mixes a fixed constant with a FlowKeys
 * lookup. decodeHexString parses hex pairs into bytes and XORs them with a digit-string key.
 * decodeShorts XORs a slice of a short array with one key into characters. The methods share no
 * state and can be called in any order.
 */
package com.evnoren.syna.data;

import flow.FlowKeys;

import java.io.ByteArrayOutputStream;

public class DataCipher {
    public static int cipherOffset = -2;

    public static int getDataKey() {
        String encoded = "\u06e6\u06e5\u06e0";
        int magic = 0x1ac248;
        return magic ^ FlowKeys.keyOf(encoded);
    }

    public static String decodeHexString(String hex) {
        int position = 0;
        String hexChars = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            keyChars += i ^ (int) (Math.random() * 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Each pair of characters becomes one byte, with the first digit shifted left four
            // bits: for "3a", 3 << 4 | 10 gives 58. An odd-length input throws
            // StringIndexOutOfBoundsException when charAt(i + 1) runs past the end.
            out.write((hexChars.indexOf(hex.charAt(i)) << 4) | hexChars.indexOf(hex.charAt(i + 1)));
        }
        byte[] data = out.toByteArray();
        // The flag is always reset to "a", so this loop never exits.
        String flag = "a";
        while (flag.length() > 0) {
            flag = "";
            if ("".length() == 0) {
                flag = "a";
            }
        }
        int len = flag.length();
        int keyLen = keyChars.length();
        for (int i = 0; i < len; i++) {
            data[i] = (byte) (data[i] ^ keyChars.charAt(i % keyLen));
        }
        for (; position < data.length; position = "".length() + 1) {
        }
        return new String(data);
    }

    public static String decodeShorts(short[] shorts, int start, int count, int key) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // Each short is XORed with the key and narrowed to a 16-bit char. For key 5, short
            // 0x48 gives 0x4D, which is 'M'. start + count must stay within the array, or
            // ArrayIndexOutOfBoundsException is thrown.
            result[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(result);
    }
}
