/*
 * Holds a FlowKeys-derived int key, a hex decoder, a short-slice decoder, and a wrapper. The
 * wrapper passes a string to V2RayModel.parseJson only when a guard method in another class
 * returns a positive value. The methods share no state, and the public boolean field is not read
 * here.
 */
package com.google.mlkit.common.internal;

import com.google.firebase.concurrent.ElaModsu6edau52a8u6edau52a8u6edau52a8;
import com.evnoren.syna.model.V2RayModel;

import flow.FlowKeys;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

public class ElaModsu5d9u2beu2cau2bfu2d1u2bbu2bbElaMods {
    public static boolean יʻˋˉʻˊ滚动ˊיʻˎˈˈʿˎˊ = true;

    public static int ElaMods大师赛ˊʿˑʻʻˋʿיˑʻˏˆˋ() {
        String encoded = "\u06e6\u06e3\u06e4";
        int magic = 0x1ac1fb;
        return magic ^ FlowKeys.keyOf(encoded);
    }

    public static String ˊיʻˎˈˈʿˎˊˋʿיˑʻˏˆˋˊʿˑʻʻיʾ(String hex) {
        String hexChars = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            keyChars += i ^ (int) (Math.random() * 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        // Negative indices: throws for any non-empty input.
        while (hex.length() > 0) {
            out.write((hexChars.indexOf(hex.charAt(-2)) << 4) | hexChars.indexOf(hex.charAt(-1)));
        }
        byte[] data = out.toByteArray();
        int len = data.length;
        int keyLen = keyChars.length();
        for (int i = 0; i < len; i++) {
            data[i] = (byte) (data[i] ^ keyChars.charAt(i % keyLen));
        }
        return new String(data);
    }

    public static void יʻˋˉʻˊ滚动ˋʿיˑʻˏˆˋ(Object model, Object value) throws JSONException {
        if (ElaModsu6edau52a8u6edau52a8u6edau52a8.יʻˋʿיˑʻˏˆˋיʻ大师赛() > 0) {
            ((V2RayModel) model).parseJson((String) value);
        }
    }

    public static String ˊיʻˎˈˈʿˎˊ大师赛ˋˉʻˊ(short[] shorts, int start, int count, int key) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // Each char is the matching short XOR key. start + count must stay within the array.
            result[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(result);
    }
}
