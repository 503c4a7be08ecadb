package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Rejects a preference change whose new value is null or empty, so it is not stored.
 */
public final class NonEmptyFieldValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
    return v != null && !v.equals("");
  }
}
