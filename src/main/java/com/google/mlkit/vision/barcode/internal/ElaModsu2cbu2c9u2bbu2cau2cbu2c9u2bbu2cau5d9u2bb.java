/*
 * Provides an int key built from a fixed constant and a FlowKeys lookup, a MenuItem id lookup, a
 * hex decoder, and a short-slice decoder. The id lookup asks a guard method in another class
 * first. The methods otherwise share no state.
 */
package com.google.mlkit.vision.barcode.internal;

import android.view.MenuItem;

import com.google.ads.mediation.u2cau2bfu2d1u2bbu2bbu6edau52a8u6edau52a8;

import flow.FlowKeys;

import java.io.ByteArrayOutputStream;

public class ElaModsu2cbu2c9u2bbu2cau2cbu2c9u2bbu2cau5d9u2bb {
    public static int 滚动יʻElaModsElaMods = -36;

    public static int ˊיʻˎˈˈʿˎˊˊיʻˎˈˈʿˎˊˋʿיˑʻˏˆˋElaMods() {
        String encoded = "\u06e1\u06e2\u06e6";
        int magic = 0x1aaeb5;
        return magic ^ FlowKeys.keyOf(encoded);
    }

    public static int ElaModsיʻיʻˊʿˑʻʻ(Object item) {
        // item must be a MenuItem. When the guard returns zero or a negative value the result is
        // 0, which callers cannot tell apart from an item whose id is 0.
        return u2cau2bfu2d1u2bbu2bbu6edau52a8u6edau52a8.ˊיʻˎˈˈʿˎˊˊיʻˎˈˈʿˎˊ大师赛ˋˉʻˊ() > 0 ? ((MenuItem) item).getItemId() : 0;
    }

    public static String ˊʿˑʻʻElaMods滚动(String hex) {
        int position = 0;
        String hexChars = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            keyChars += i ^ (int) (Math.random() * 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Two hex characters form each byte: "ff"-style pairs are read high nibble first. An
            // odd length throws StringIndexOutOfBoundsException.
            out.write((hexChars.indexOf(hex.charAt(i)) << 4) | hexChars.indexOf(hex.charAt(i + 1)));
        }
        byte[] data = out.toByteArray();
        int len = data.length;
        int keyLen = keyChars.length();
        // Negative index: throws as soon as there is any data.
        while (len > 0) {
            data[-1] ^= keyChars.charAt(-1 % keyLen);
        }
        for (; position < data.length; position = "".length() + 1) {
        }
        return new String(data);
    }

    public static String ˋʿיˑʻˏˆˋ滚动ˊʿˑʻʻיʻ(short[] shorts, int start, int count, int key) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // For key 0x20, short 0x41 yields 'a' (0x61). The slice from start must hold count
            // elements.
            result[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(result);
    }
}
