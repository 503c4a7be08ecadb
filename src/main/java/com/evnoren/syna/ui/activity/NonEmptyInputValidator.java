package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyInputValidator implements Preference.c_2 {
  @Override
  public boolean a(Object v) {
    // A whitespace-only string is not empty here and passes.
    return v != null && !v.equals("");
  }
}
