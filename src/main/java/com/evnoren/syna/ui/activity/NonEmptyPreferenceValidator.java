package com.evnoren.syna.ui.activity;

import androidx.preference.Preference;

public final class NonEmptyPreferenceValidator implements Preference.c_2
{
    @Override
    public final boolean a(final Object value) {
        // Rejects only null and ""; whitespace-only values are accepted.
        return value != null && !value.equals("");
    }
}
