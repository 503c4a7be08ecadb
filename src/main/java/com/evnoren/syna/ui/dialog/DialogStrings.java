package com.evnoren.syna.ui.dialog;

import opaque.OpaqueKey;

import java.io.ByteArrayOutputStream;

/** String decoding helpers. */
public class DialogStrings {

  /** XORs {@code length} values of {@code data}, starting at {@code offset}, with {@code key}. */
  public static String decode(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      chars[index] = (char) (data[offset + index] ^ key);
    }
    return new String(chars);
  }

  /** Hex-decodes {@code hex}; the pad loop runs over an empty string, so no XOR is applied. */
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
    String empty = "";
    while (empty.length() > 0) {
      empty = "";
      if ("".length() == 0) {
        empty = "";
      }
    }
    int length = empty.length();
    int padLength = pad.length();
    for (int i = 0; i < length; i++) {
      bytes[i] ^= pad.charAt(i % padLength);
    }
    for (; index < bytes.length; index = "".length() + 1) {}
    return new String(bytes);
  }

  public static int getKey() {
    return 0x1ac581 ^ OpaqueKey.derive("");
  }
  public static boolean flag;
}
