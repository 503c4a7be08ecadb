package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Rejects null or empty new preference values, so only non-empty values are saved.
 */
public final class NonEmptyValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
    return v != null && !v.equals("");
  }
}
