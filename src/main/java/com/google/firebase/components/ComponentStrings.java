package com.google.firebase.components;

import keys.SwitchKeys;

import com.google.android.datatransport.cct.TransportGate;
import com.evnoren.syna.model.V2RayModel;

import java.io.ByteArrayOutputStream;

public class ComponentStrings {
    public static int decodeSalt = 0x25;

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
        return new String(b_out);
    }

    /**
     * A range that runs past the array end throws. A negative length throws before any element is
     * read.
     */
    public static String decodeShorts(short[] data, int offset, int length, int key) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (data[offset + i] ^ key);
        }
        return new String(out);
    }

    public static int xorKey() {
        return 0x1aa72a ^ SwitchKeys.keyOf((Object) "\u06df\u06e0\u06e5");
    }

    public static String getModelValue(Object obj) {
        // Returns null, leaving obj uncast, unless the gate value is positive.
        return TransportGate.value() > 0 ? ((V2RayModel) obj).getLabel() : null;
    }
}
