/*
 * Hosts one SettingsFragment, added only on first creation because the fragment manager restores
 * it after a recreate. The fragment loads R.xml.settings, attaches a validator or action listener
 * to each keyed preference, and on every resume re-reads the two switches whose state is changed
 * outside this screen. Its permission launcher is registered in onCreate before super, and the
 * result is written to the phone-state switch. Clearing settings goes through a confirmation
 * dialog that buildClearDialog creates and showClearDialog displays, so the build has to come
 * first.
 */
package com.evnoren.syna.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import base.BaseSettingsActivity;
import com.evnoren.syna.R;

import ads.DeviceUtils;

/**
 * The settings screen: a SettingsFragment in container f95. The preferences write the default
 * SharedPreferences, which is where SettingsStore reads them.
 */
public class SettingActivity extends BaseSettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setTitle(R.string.settings);
        // A null bundle means first creation; replacing again after a recreate would swap the
        // restored fragment for a fresh one and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.f95, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        public SwitchPreferenceCompat appManagerPreference;
        public EditTextPreference receiveBufferPreference;
        public SwitchPreferenceCompat phoneStatePreference;
        public ActivityResultLauncher<String> permissionLauncher;
        public AlertDialog clearDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Registration has to happen while the fragment is being created, so it is done here;
            // phoneStatePreference is set by onCreatePreferences during super.onCreate, which is
            // long before any result can arrive.
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> phoneStatePreference.setChecked(granted));
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            // Each key gets its own listener object; the acceptance rules live in those classes.
            findPreference("dns_primary").setOnPreferenceChangeListener(new NonEmptyValidator());
            findPreference("dns_secondary").setOnPreferenceChangeListener(new NonEmptyTextValidator());
            findPreference("socks_port").setOnPreferenceChangeListener(new NonEmptyFieldValidator());
            findPreference("udpgw_port").setOnPreferenceChangeListener(new NonEmptyInputValidator());
            findPreference("mux_concurrency").setOnPreferenceChangeListener(new NonEmptyEntryValidator());
            findPreference("fragment_interval").setOnPreferenceChangeListener(new NonEmptyStringValidator());
            findPreference("fragment_len").setOnPreferenceChangeListener(new NonEmptyStringValidator());
            findPreference("ping_host").setOnPreferenceChangeListener(new NonBlankPreferenceValidator());
            findPreference("http_proxy_so_buff_snd").setOnPreferenceChangeListener(new NonEmptyPreferenceValidator());
            // Kept in a field, and its validator gets the fragment, so the check can reach back to
            // this screen.
            receiveBufferPreference = findPreference("http_proxy_so_buff_rcv");
            receiveBufferPreference.setOnPreferenceChangeListener(new MinimumValueValidator(this));
            findPreference("app_theme_v2").setOnPreferenceChangeListener(new ThemePreferenceListener(this));

            // Both switches are kept in fields so that onResume can bring them back in line with
            // their real state.
            appManagerPreference = findPreference("vpn_apps_filter");
            appManagerPreference.setOnPreferenceClickListener(new AppManagerPreferenceListener(this));
            phoneStatePreference = findPreference("read_phone_state");
            phoneStatePreference.setOnPreferenceChangeListener(new PhoneStatePermissionListener(this));
            findPreference("battery_optimization").setOnPreferenceClickListener(new BatteryOptimizationPreferenceListener(this));

            Preference deviceId = findPreference("device_id");
            // A null hash shows as "not available" instead of leaving the summary blank.
            String id = DeviceUtils.getAndroidIdHash(requireContext());
            deviceId.setSummary(id != null ? id : getString(R.string.not_available));
            deviceId.setOnPreferenceClickListener(new CopyPreferenceListener(this));
            findPreference("clear_settings").setOnPreferenceClickListener(new ClearSettingsPreferenceListener(this));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The filter is switched in AppManagerActivity, the permission in the system settings.
            appManagerPreference.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("vpn_apps_filter", false));
            // The switch mirrors the live grant rather than a stored value, so revoking the
            // permission in system settings shows it as off on return.
            phoneStatePreference.setChecked(ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        }

        /** Builds the confirmation dialog of clear settings. */
        public void buildClearDialog() {
            // The cast assumes the fragment is hosted by SettingActivity, and requireContext needs
            // it attached; otherwise either call throws.
            clearDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.clear_settings)
                    .setMessage(R.string.clear_settings_prompt)
                    .setPositiveButton(android.R.string.ok, new ClearSettingsClickListener((SettingActivity) requireActivity()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * clearDialog is null until buildClearDialog has run.
         */
        public void showClearDialog() {
            clearDialog.show();
        }
    }
}
