package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyFieldValidator implements Preference.c_2 {
  @Override
  public boolean a(Object v) {
    // Null or "" returns false; everything else returns true.
    return v != null && !v.equals("");
  }
}
