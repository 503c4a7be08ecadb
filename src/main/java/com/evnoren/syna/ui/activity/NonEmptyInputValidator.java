package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Lets a preference change through only if its new value is non-null and non-empty.
 */
public final class NonEmptyInputValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
    return v != null && !v.equals("");
  }
}
