/*
 * Settings screen that only adds its own content view to the base settings activity's creation.
 */
package com.evnoren.syna.ui.activity;

import android.os.Bundle;

import base.BaseSettingsActivity;

public class SubscriptionXraySettings extends BaseSettingsActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492910);
    }
}
