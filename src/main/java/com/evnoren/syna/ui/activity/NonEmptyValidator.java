package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyValidator implements Preference.c_2 {
  @Override
  public boolean a(Object v) {
    // Rejects null and the empty string; whitespace passes.
    return v != null && !v.equals("");
  }
}
