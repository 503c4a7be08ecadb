/*
 * Checks the per-app filter screen under Robolectric. Fake packages are installed into the shadow
 * package manager, and the screen is reached from the settings preference. Menu items then sort
 * the list, a row tap and the mode row store a selection, and VPNService.applyAppFilter turns that
 * selection into the VPN builder's disallowed apps. A search query finally narrows the shown list.
 */
package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.VpnService;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.AppsModel;
import com.evnoren.syna.service.VPNService;
import com.evnoren.syna.ui.activity.AppManagerActivity;
import com.evnoren.syna.ui.activity.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The per-app filter lists installed apps; a toggled app with mode bypass ends in the VPN's disallowed list. */
@RunWith(RobolectricTestRunner.class)
public class AppFilterTest {

    /**
     * Registers a package with its label and uid, so the screen's app list finds it as an
     * installed app.
     */
    private static void install(String pkg, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Names in the order shown: the filtered list while the adapter is filtering, otherwise the
     * full list.
     */
    private static List<String> shown(AppManagerActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.appsAdapter.getItemCount(); i++) {
            names.add(activity.appsAdapter.filtering
                    ? ((AppsModel) activity.appsAdapter.filteredApps.get(i)).getAppName()
                    : activity.appsAdapter.apps.get(i).getAppName());
        }
        return names;
    }

    /**
     * Runs a toolbar menu action, then the main-looper work it posts.
     */
    private static void menu(AppManagerActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.settings_toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listToggleModeSortAndSearch() throws Exception {
        install("org.example.mail", "Mail", 10001);
        install("org.example.browser", "Browser", 10002);
        // reached from the settings screen; the click there leaves the filter as it was
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SettingActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.f95))
                .findPreference("vpn_apps_filter").performClick();
        // Opening the filter screen from the preference must leave the stored filter switch off.
        assertFalse(SettingsStore.getInstance().preferences.decodeBool("vpn_apps_filter", false));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), intent.getComponent().getClassName());
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        // The app list loads in the background. This waits up to 100 rounds of 20 ms, about 2 s,
        // running posted work each round, until both apps are in.
        for (int i = 0; i < 100 && activity.appsAdapter.getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a17 the list shows Mail before Browser.
        menu(activity, R.id.a17);
        assertEquals(List.of("Mail", "Browser"), shown(activity));

        // the filter on, then a tap on the browser's row and on the mode row (bypass the selected)
        menu(activity, R.id.apps_filter);
        // The list has no child views until it is measured and laid out, so this step lets
        // position 1, Browser, be tapped.
        RecyclerView list = activity.findViewById(R.id.apps_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.apps_filter_mode_row).performClick();

        SettingsStore store = SettingsStore.getInstance();
        assertTrue(store.preferences.decodeBool("vpn_apps_filter", false));
        // The mode row's tap stored true for the mode, which applyAppFilter receives below as its
        // bypass argument.
        assertTrue(store.preferences.decodeBool("vpn_apps_filter_mode", false));
        List<String> selected = new ArrayList<>();
        for (AppsModel app : DbManager.getInstance(activity).appsDao().getAll()) {
            if (app.isSelected()) selected.add(app.getPackageName());
        }
        assertEquals(List.of("org.example.browser"), selected);
        // A service that is built but not started is enough to make a builder and apply the filter
        // to it.
        VPNService service = Robolectric.buildService(VPNService.class).get();
        VpnService.Builder builder = service.new Builder();
        service.applyAppFilter(builder, store.preferences.decodeBool("vpn_apps_filter_mode", false));
        // VpnService.Builder keeps its settings in the private mConfig field, which is read by
        // reflection.
        Object config = ReflectionHelpers.getField(builder, "mConfig");
        assertEquals(List.of("org.example.browser"), ReflectionHelpers.getField(config, "disallowedApplications"));

        // u17 shows Browser before Mail, and a17 followed by f17 keeps that order.
        menu(activity, R.id.u17);
        assertEquals(List.of("Browser", "Mail"), shown(activity));
        menu(activity, R.id.a17);
        menu(activity, R.id.f17);
        assertEquals(List.of("Browser", "Mail"), shown(activity));

        // "mai" matches "Mail" regardless of case, and only that app stays shown.
        activity.searchView.setQuery("mai", false);
        assertEquals(List.of("Mail"), shown(activity));
    }
}
