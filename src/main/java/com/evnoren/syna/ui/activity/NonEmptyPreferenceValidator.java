/*
 * Rejects a preference change whose new value is null or the empty string, and allows any other.
 */
package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyPreferenceValidator implements Preference.OnPreferenceChangeListener
{
    @Override
    public final boolean onPreferenceChange(Preference preference, final Object value) {
        return value != null && !value.equals("");
    }
}
