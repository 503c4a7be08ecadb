/*
 * Turns stored encoded data back into strings and reads from a fragment host. decode XORs 16-bit
 * values with an int key, and decodeHex parses hex into bytes XORed with a pad. getKey mixes a
 * constant with OpaqueKey.derive, and lookup returns the host's S() result behind a check.
 */
package com.evnoren.syna.ui.activity;

import opaque.OpaqueKey;

import androidx.fragment.app.p_2;
import androidx.fragment.app.w_2;

import com.google.firebase.components.u2cbu2bfu5d9u2d1u2bbu2cfu2c6u2cbu2cau5d9u2bbu2ceu2c8u2c8u2bfu2ceu2cau6edau52a8u5d9u2bb;

import java.io.ByteArrayOutputStream;

/** String decoding helpers. */
public class FragmentStrings {

  /** XORs {@code length} values of {@code data}, starting at {@code offset}, with {@code key}. */
  public static String decode(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      chars[index] = (char) (data[offset + index] ^ key);
    }
    return new String(chars);
  }

  public static int getKey() {
    return 0x1ab61f ^ OpaqueKey.derive("");
  }
  public static boolean flag;
  public static w_2 lookup(Object host) {
    // A selector result of zero or below casts host to p_2 and calls S(); a positive result
    // returns null, so callers must handle null.
    if (u2cbu2bfu5d9u2d1u2bbu2cfu2c6u2cbu2cau5d9u2bbu2ceu2c8u2c8u2bfu2ceu2cau6edau52a8u5d9u2bb.滚动ElaMods() <= 0) return ((p_2) host).S();
    return null;
  }

  /** Hex-decodes {@code hex} and XORs the bytes with a random digit pad. */
  public static String decodeHex(String hex) {
    int index = 0;
    String digits = "";
    String pad = "";
    for (int i = 0; i < 15; i++) {
      digits = new StringBuffer().append(digits).append(Integer.toHexString(i)).toString();
      pad = new StringBuffer().append(pad).append((int) (Math.random() * 10) ^ i).toString();
    }
    ByteArrayOutputStream stream = new ByteArrayOutputStream(hex.length() / 2);
    for (int i = 0; i < hex.length(); i += 2) {
      stream.write(digits.indexOf(hex.charAt(i)) << 4 | digits.indexOf(hex.charAt(i + 1)));
    }
    byte[] bytes = stream.toByteArray();
    int length = bytes.length;
    int padLength = pad.length();
    for (int i = 0; i < length; i++) {
      // The pad is a run of decimal numbers, each a random digit XORed with a counter from 0 to
      // 14, so each byte is XORed with a digit character's code, and the pad repeats every
      // padLength bytes.
      bytes[i] ^= pad.charAt(i % padLength);
    }
    for (; index < bytes.length; index = "".length() + 1) {}
    return new String(bytes);
  }
}
