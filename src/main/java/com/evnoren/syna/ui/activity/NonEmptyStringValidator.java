package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

/**
 * Refuses a null or empty new preference value, so the previous value stays stored.
 */
public final class NonEmptyStringValidator implements Preference.OnPreferenceChangeListener {
  @Override
  public boolean onPreferenceChange(Preference preference, Object v) {
     return v != null && !v.equals("");
  }
}
