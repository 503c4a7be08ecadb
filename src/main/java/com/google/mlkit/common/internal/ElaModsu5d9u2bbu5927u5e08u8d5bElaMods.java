/*
 * Groups independent helpers. One XORs a slice of a short array with a key into characters. One
 * mixes a fixed constant with a FlowKeys lookup into an int. One sets the scheme on a Uri.Builder
 * only when a guard method in another class returns a positive value. One turns hex text into a
 * string. No state is shared between them.
 */
package com.google.mlkit.common.internal;

import android.net.Uri;

import androidx.appcompat.app.u6edau52a8ElaModsu2cau5d9u2bbu2ceu2c8u2c8u2bfu2ceu2cau6edau52a8;

import flow.FlowKeys;

import java.io.ByteArrayOutputStream;

public class ElaModsu5d9u2bbu5927u5e08u8d5bElaMods {
    public static boolean יʻ大师赛ˋʿיˑʻˏˆˋיʾ = true;

    public static String 滚动ˊʿˑʻʻˊיʻˎˈˈʿˎˊ(short[] shorts, int start, int count, int key) {
        char[] result = new char[count];
        for (int i = 0; i < count; i++) {
            // For key 0x20, short 0x41 becomes 0x61, which is 'a'. Reading past shorts.length
            // throws ArrayIndexOutOfBoundsException.
            result[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(result);
    }

    public static int יʻיʻElaModsיʾ() {
        String encoded = "\u06e2\u06e7\u06e4";
        int magic = 0xffe54cc2;
        return magic ^ FlowKeys.keyOf(encoded);
    }

    public static Uri.Builder ˋʿיˑʻˏˆˋˊיʻˎˈˈʿˎˊ大师赛滚动(Object builder, Object scheme) {
        if (u6edau52a8ElaModsu2cau5d9u2bbu2ceu2c8u2c8u2bfu2ceu2cau6edau52a8.ˋʿיˑʻˏˆˋיʾElaMods() > 0) {
            // Uri.Builder.scheme returns the same builder, so the result can be chained. When the
            // guard is zero or negative, null comes back instead, and callers must check for it
            // before chaining.
            return ((Uri.Builder) builder).scheme((String) scheme);
        }
        return null;
    }

    // Hex-decodes the input and XORs it with a randomly generated digit key.
    public static String 滚动יʻ滚动ˊיʻˎˈˈʿˎˊ(String hex) {
        int position = 0;
        String hexChars = "";
        String keyChars = "";
        for (int i = 0; i < 15; i++) {
            hexChars += Integer.toHexString(i);
            keyChars += i ^ (int) (Math.random() * 10);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Each output byte combines two input characters as high and low nibble, so an
            // odd-length string throws at charAt(i + 1).
            out.write((hexChars.indexOf(hex.charAt(i)) << 4) | hexChars.indexOf(hex.charAt(i + 1)));
        }
        byte[] data = out.toByteArray();
        int len = data.length;
        int keyLen = keyChars.length();
        for (int i = 0; i < len; i++) {
            // The key repeats every keyLen bytes, and each byte is XORed with the character code
            // of a digit rather than the digit's value.
            data[i] = (byte) (data[i] ^ keyChars.charAt(i % keyLen));
        }
        // Never exits once the decoded data holds two or more bytes.
        for (; position < data.length; position = "".length() + 1) {
        }
        return new String(data);
    }
}
