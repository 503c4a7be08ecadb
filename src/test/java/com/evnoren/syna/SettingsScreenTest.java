package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as a user works it; values end where VPNService and V2RayConfigBuilder read them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static SettingActivity.SettingsFragment fragment(SettingActivity activity) {
        return (SettingActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.f95);
    }

    /** Clicks the preference and answers its dialog with text (an EditTextPreference). */
    private static void enter(SettingActivity activity, String key, String text) {
        fragment(activity).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String stored(String key) {
        return SettingsStore.getInstance().preferences.decodeString(key, null);
    }

    @Test
    public void valuesAreStoredAndValidated() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        enter(activity, "dns_primary", "9.9.9.9");
        enter(activity, "socks_port", "10808");
        assertEquals("9.9.9.9", stored("dns_primary"));
        assertEquals("10808", stored("socks_port"));

        enter(activity, "dns_primary", "");
        assertEquals("9.9.9.9", stored("dns_primary"));
        // under 100 is refused and the field is set to the least value
        enter(activity, "http_proxy_so_buff_rcv", "50");
        assertEquals("100", stored("http_proxy_so_buff_rcv"));
    }

    @Test
    public void deviceIdIsCopiedOnlyWhenThereIsOne() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Preference id = fragment(activity).findPreference("device_id");
        assertEquals(activity.getString(R.string.not_available), id.getSummary());
        id.performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void themeChangeRecreatesWithTheOtherTheme() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals(1, activity.currentTheme);
        fragment(activity).findPreference("app_theme_v2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", stored("app_theme_v2"));
        assertNotSame(activity, controller.get());
        assertEquals(0, controller.get().currentTheme);
    }

    @Test
    public void clearSettingsEmptiesTheStore() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        enter(controller.get(), "dns_secondary", "8.8.4.4");
        SettingsStore.getInstance().preferences.encode("profile_selected_id", 7L);

        Preference clear = fragment(controller.get()).findPreference("clear_settings");
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1L, SettingsStore.getInstance().preferences.getLong("profile_selected_id", -1L));
        assertEquals("1.0.0.1", SettingsStore.getInstance().preferences.decodeString("dns_secondary", "1.0.0.1"));
    }
}
