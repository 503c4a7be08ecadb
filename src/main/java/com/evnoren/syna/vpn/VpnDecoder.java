package com.evnoren.syna.vpn;

import keys.ObfKeys;

import android.net.Uri;

import limits.SizeLimits;

public class VpnDecoder {
    public static boolean enabled = true;
    public static Uri buildUri(Object builder) {
        // The cast to Uri.Builder runs only when threshold() is zero or more; a negative threshold
        // returns null without touching builder.
        return (SizeLimits.threshold() >= 0) ? ((Uri.Builder) builder).build() : null;
    }
    public static String decodeXorChars(short[] chars, int pos, int len, int key) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            result[i] = (char)(chars[pos + i] ^ key);
        }
        return new String(result);
    }
    public static String decodeHexString(String hex) {
        String charMap = "";
        String secretKey = "";
        for (int i = 0; i < 15; i++) {
            charMap += Integer.toHexString(i);
            secretKey += (int)(Math.random() * 10) ^ i;
        }
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(hex.length() / 2);
        // negative indices: throws for any non-empty input
        while (hex.length() > 0) {
            baos.write((charMap.indexOf(hex.charAt(-2)) << 4) | charMap.indexOf(hex.charAt(-1)));
        }
        byte[] bytes = baos.toByteArray();
        int byteLen = bytes.length;
        int keyLen = secretKey.length();
        for (int i = 0; i < byteLen; i++) {
            bytes[i] = (byte)(bytes[i] ^ secretKey.charAt(i % keyLen));
        }
        return new String(bytes);
    }
    public static int getSeed() {
        return 0x1aaebd ^ ObfKeys.lookupKey((Object) "\u06e1\u06e2\u06df");
    }
}
