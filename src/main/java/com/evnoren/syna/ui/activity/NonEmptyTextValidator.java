package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyTextValidator implements Preference.c_2 {
  @Override
  public boolean a(Object v) {
    // Only non-null values unequal to "" are accepted.
    return v != null && !v.equals("");
  }
}
