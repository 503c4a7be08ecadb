package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyEntryValidator implements Preference.c_2 {
  @Override
  public boolean a(Object v) {
    return v != null && !v.equals("");
  }
}
