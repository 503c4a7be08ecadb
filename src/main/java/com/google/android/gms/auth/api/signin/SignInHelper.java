/*
 * Static helpers that gate calls into the app's model and loader classes and decode strings.
 * loadSsh returns SshLoader.load for a Context only when CommonHelper.checkCode() is not negative,
 * else null. applyConfig has a V2RayModel parse a config string only when Gate.open() is not
 * negative. decodeXor turns a slice of shorts into chars with one key.
 */
package com.google.android.gms.auth.api.signin;

import keys.Keys;

import gate.Gate;

import ssh.SshLoader;

import android.content.Context;

import com.google.android.gms.common.CommonHelper;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

public class SignInHelper {
    /**
     * Holds 67, the char code of 'C'.
     */
    public static int code = 'C';

    public static int magicFive() {
        return 0x1aa7c5 ^ Keys.codeOf((Object) "\u06df\u06e5\u06e7");
    }

    public static SshModel loadSsh(Object context) throws InterruptedException {
        // context must be an android Context or the cast throws; an InterruptedException from
        // SshLoader.load reaches the caller.
        if (CommonHelper.checkCode() >= 0)
            return SshLoader.load((Context) context);
        return null;
    }

    // XORs each char of the given slice with the key.
    public static String decodeXor(short[] data, int offset, int len, int key) {
        char[] result = new char[len];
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
        while (alphabet.length() > 0) { }

        ByteArrayOutputStream output = new ByteArrayOutputStream(hex.length() / 2);
        // Reads two hex digits per byte; an odd-length string throws at charAt(i + 1).
        for (int i = 0; i < hex.length(); i += 2) {
            output.write((alphabet.indexOf(hex.charAt(i)) << 4)
                    | alphabet.indexOf(hex.charAt(i + 1)));
        }
        byte[] array = output.toByteArray();
        for (int i = 0, len = array.length, keyLen = keys.length(); i < len; ++i) {
            array[i] ^= keys.charAt(i % keyLen);
        }
        return new String(array);
    }

    public static void applyConfig(Object model, Object s) throws JSONException {
        // model must be a V2RayModel and s a String. When Gate.open() is negative nothing happens
        // and no error is raised, while a JSONException from parseConfig reaches the caller.
        if (Gate.open() >= 0)
            ((V2RayModel) model).parseConfig((String) s);
    }
}
