/*
 * Turns stored encoded data back into strings. decode XORs 16-bit values with an int key, and
 * decodeHex parses hex pairs into bytes and XORs them with a pad built on each call. getKey mixes
 * a constant with OpaqueKey.derive, and queryStore passes a number and a string to an MMKV store's
 * c method behind a check.
 */
package com.evnoren.syna.ui.activity;

import opaque.OpaqueKey;

import com.google.android.gms.ads.u5d9u2beElaModsu5927u5e08u8d5b;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;

/** String decoding helpers. */
public class ActivityStrings {

  /** XORs {@code length} values of {@code data}, starting at {@code offset}, with {@code key}. */
  public static String decode(short[] data, int offset, int length, int key) {
    char[] chars = new char[length];
    for (int index = 0; index < length; index++) {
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
      // Each pair of characters makes one byte, with the first as the high nibble: for "1a", 1 <<
      // 4 | 10 gives 26. An odd-length input makes charAt(i + 1) throw.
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
    return 0xffe550e2 ^ OpaqueKey.derive("");
  }
  public static int value = 18;
  public static int queryStore(Object store, int number, Object text) {
    // The store is cast and used only when the selector returns a negative value; otherwise 0 is
    // returned and store is never touched.
    if (u5d9u2beElaModsu5927u5e08u8d5b.ElaMods大师赛ˋˉʻˊˊיʻˎˈˈʿˎˊ() < 0) return ((MMKV) store).c(number, (String) text);
    return 0;
  }
}
