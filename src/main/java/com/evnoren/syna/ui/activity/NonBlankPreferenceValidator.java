/*
 * Accepts a preference change unless the new value is null or equals the empty string; whitespace
 * alone passes.
 */
package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonBlankPreferenceValidator implements Preference.OnPreferenceChangeListener
{
    @Override
    public final boolean onPreferenceChange(Preference preference, final Object value) {
        return value != null && !value.equals("");
    }
}
