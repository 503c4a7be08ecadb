package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Accepts a preference change only when the value is neither null nor the empty string.
 */
public final class NonEmptyTextValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
    return v != null && !v.equals("");
  }
}
