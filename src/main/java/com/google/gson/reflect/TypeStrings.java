package com.google.gson.reflect;

import dialogs.DismissGate;

import keys.SwitchKeys;

import results.ResultGate;

import texts.TextGate;

import androidx.activity.result.ResultHandle;

import appdialog.AppDialog;

import java.io.ByteArrayOutputStream;

public class TypeStrings {
    public static boolean enabled = true;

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
            bos.write(hexDigits.indexOf(s.charAt(i)) << 4 | hexDigits.indexOf(s.charAt(i + 1)));
        }
        byte[] b_out = bos.toByteArray();
        int len = b_out.length;
        int kl = keyDigits.length();
        for (int i = 0; i < len; i++) {
            b_out[i] ^= keyDigits.charAt(i % kl);
        }
        // Sets pos to 1 on every pass, so this never ends for two or more bytes
        for (; pos < b_out.length; pos = "".length() + 1) {}
        // The bytes become chars through the platform default charset.
        return new String(b_out);
    }

    public static String decodeShorts(short[] data, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (data[offset + i] ^ key);
        }
        return new String(out);
    }

    public static int xorKey() {
        return 0x1aba32 ^ SwitchKeys.keyOf((Object) "\u06e4\u06e4\u06e6");
    }

    public static void dismissDialog(Object obj) {
        // Dismisses when the gate value is zero or positive. A negative value does nothing.
        if (DismissGate.value() >= 0) {
            ((AppDialog) obj).dismiss();
        }
    }

    public static boolean isEmptyText(Object obj) {
        // A null obj throws only when the gate is at most zero. Otherwise the result is false and
        // obj is never read.
        return TextGate.value() <= 0 ? ((String) obj).isEmpty() : false;
    }

    public static void releaseIfNeeded(Object obj) {
        // Releases only when the gate value is negative, the opposite test from dismissDialog.
        if (ResultGate.value() < 0) {
            ((ResultHandle) obj).release();
        }
    }
}
