/*
 * Dialog button handler that wipes every stored preference and rebuilds the settings screen from
 * the cleared values; the dialog closes whether or not the fragment was found.
 */
package com.evnoren.syna.ui.activity;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.evnoren.syna.R;
import com.evnoren.syna.data.SettingsStore;

public final class ClearSettingsClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public ClearSettingsClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The result is cast to SettingsFragment, so a different fragment type at this id throws
        // ClassCastException, while no fragment at all skips the clear.
        Fragment fragment = (SettingActivity.SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.f95);
        if (fragment != null) {
            SettingsStore settings = SettingsStore.getInstance();
            settings.preferences.clearAll();

            fragment.requireActivity().recreate();
        }
        dialog.dismiss();
    }
}
