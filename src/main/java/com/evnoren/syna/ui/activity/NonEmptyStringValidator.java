package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyStringValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v3) {
     // Null and the empty string fail; any other object passes.
     return v3 != null && !v3.equals("");
  }
}
