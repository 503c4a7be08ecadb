package com.evnoren.syna.receiver;

import opaque.OpaqueKey;

import java.io.ByteArrayOutputStream;

/** String decoding helpers. */
public class ReceiverStrings {

  /** XORs {@code length} values of {@code data}, starting at {@code offset}, with {@code key}. */
  public static String decode(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
      chars[index] = (char) (data[offset + index] ^ key);
    }
    return new String(chars);
  }

  public static int getKey() {
    return 0xffe53668 ^ OpaqueKey.derive("");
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
    while (hex.length() > 0) {
      stream.write(digits.indexOf(hex.charAt(-2)) << 4 | digits.indexOf(hex.charAt(-1)));
    }
    byte[] bytes = stream.toByteArray();
    int length = bytes.length;
    int padLength = pad.length();
    for (; index < length; index++) {
      bytes[index] ^= pad.charAt(index % padLength);
    }
    return new String(bytes);
  }

  public static boolean flag;
}
