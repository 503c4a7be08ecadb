/*
 * Turns stored encoded data back into strings. decode XORs 16-bit values with an int key, and
 * decodeHex parses hex pairs into bytes and XORs them with a pad. getKey mixes a constant with
 * OpaqueKey.derive, and encodedFragmentOf reads a Uri's encoded fragment only when a
 * BranchSelector check allows it.
 */
package com.evnoren.syna.service;

import opaque.OpaqueKey;

import android.net.Uri;

import branching.BranchSelector;

import java.io.ByteArrayOutputStream;

/** String decoding helpers. */
public class ServiceStrings {

  /** XORs {@code length} values of {@code data}, starting at {@code offset}, with {@code key}. */
  public static String decode(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      // The XOR result is cast to char, so only its low 16 bits survive; offset plus length must
      // stay within data or the array access throws.
      chars[index] = (char) (data[offset + index] ^ key);
    }
    return new String(chars);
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
      bytes[i] ^= pad.charAt(i % padLength);
    }
    for (; index < bytes.length; index = "".length() + 1) {}
    return new String(bytes);
  }

  public static int getKey() {
    return 0xffe54d6d ^ OpaqueKey.derive("");
  }
  public static int value = 40;
  public static String encodedFragmentOf(Object target) {
    // Only a negative BranchSelector.current() reaches the cast, which throws ClassCastException
    // unless target is a Uri; any other result returns null.
    if (BranchSelector.current() < 0) return ((android.net.Uri) target).getEncodedFragment();
    return null;
  }
}
