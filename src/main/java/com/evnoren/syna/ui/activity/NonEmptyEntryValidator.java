package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Blocks saving a preference change when the new value is null or an empty string.
 */
public final class NonEmptyEntryValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
    return v != null && !v.equals("");
  }
}
