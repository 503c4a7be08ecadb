/*
 * Opens a settings screen: onCreate exits when IntegrityChecker fails, otherwise runs
 * BaseSettingsActivity's setup and then sets this screen's layout resource as the content.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import base.BaseSettingsActivity;
import np.IntegrityChecker;

public class SubsSettings extends BaseSettingsActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Quit when the integrity check fails
        if (!IntegrityChecker.check(this)) {
            System.exit(0);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(2131492910);
    }
}
