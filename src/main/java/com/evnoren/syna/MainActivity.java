package com.evnoren.syna;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.ui.activity.AboutActivity;
import com.evnoren.syna.ui.activity.HostCheckerActivity;
import com.evnoren.syna.ui.activity.LogcatActivity;
import com.evnoren.syna.ui.activity.SettingActivity;
import com.evnoren.syna.ui.activity.ThemedAdActivity;
import com.evnoren.syna.ui.activity.WebViewActivity;
import com.evnoren.syna.ui.activity.WmipActivity;
import com.evnoren.syna.widget.CustomFAB;
import com.evnoren.syna.widget.CustomTabLayout;

import ads.AdManager;
import ads.AppLog;
import ads.DeviceUtils;
import app.servers.IntentRequest;
import app.servers.MainPagerAdapter;

/**
 * The main screen: the servers page and the log page in a pager with tabs, the toolbar, the
 * drawer, the connect button and the bottom bar with the banner.
 */
public class MainActivity extends ThemedAdActivity {
    public CustomFAB fab;
    public CustomTabLayout viewPager;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TabLayout tabLayout;
    public MainPagerAdapter pagerAdapter;
    /**
     * When the interstitial shows: "first" before a connect (ServersFragment), otherwise once the
     * VPN is up ("reqIad"). Nothing in this tree sets it.
     */
    public String startupMode;
    public DataRepository dataRepository;
    public final ResultHelper resultHelper = new ResultHelper();
    public final LaunchHandler launchHandler = new LaunchHandler();

    /**
     * Lines that the services write in their own process come here as broadcasts and go on to
     * the listeners of AppLog in this process (the log page). "reqIad" is the VPN service asking
     * for the interstitial once the VPN is up.
     */
    public final BroadcastReceiver mainProcessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("reqIad".equals(intent.getAction())) {
                if (!"first".equals(startupMode)) {
                    AdManager.getInstance().showIad(MainActivity.this);
                }
                return;
            }
            if (intent.getBooleanExtra("EXTRA_CLEAR_LOG_MESSAGE", false)) {
                for (AppLog.LogListener listener : AppLog.writer.listeners) {
                    listener.clear();
                }
            }
            String line = intent.getStringExtra("EXTRA_LOG_MESSAGE");
            if (line != null) {
                for (AppLog.LogListener listener : AppLog.writer.listeners) {
                    listener.writeLine(line);
                }
            }
            // EXTRA_STOPWATCH_DATA is the running session's heartbeat; it carries no line.
        }
    };

    /** Opens the database early, off the main thread (ServersFragment). */
    public static final class DataRepository {
        public final Context context;

        public DataRepository(Context context) {
            this.context = context.getApplicationContext();
        }

        public DataRepository source() {
            return this;
        }

        public void warmUp() {
            DbManager.getInstance(context).getOpenHelper().getWritableDatabase();
        }
    }

    /**
     * The launchers of the servers page, registered with the activity. Each registered callback
     * hands its result to the callback field set just before the launch.
     */
    public final class ResultHelper {
        public static final String[] MIME_TYPES = {"*/*"};

        public ActivityResultCallback<Uri> fileCallback;
        /** A picker that takes pickRequest; none is registered, so the document picker is used. */
        public ActivityResultLauncher<Intent> pickLauncher;
        public Intent pickRequest;
        public final ActivityResultLauncher<String[]> documentLauncher =
                registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                    if (fileCallback != null) fileCallback.onActivityResult(uri);
                });
        public final ActivityResultLauncher<String> contentLauncher =
                registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                    if (fileCallback != null) fileCallback.onActivityResult(uri);
                });
        public ActivityResultCallback<Boolean> permissionCallback;
        public final ActivityResultLauncher<String> permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                    if (permissionCallback != null) permissionCallback.onActivityResult(granted);
                });
        public ActivityResultCallback<ActivityResult> vpnCallback;
        public final ActivityResultLauncher<Intent> vpnLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (vpnCallback != null) vpnCallback.onActivityResult(result);
                });
    }

    /**
     * Starts pendingRequest's intent from its fragment. Before Android 10 writing an export needs
     * the storage permission, so the launcher asks for it first; later there is no launcher and
     * the caller starts the intent itself.
     */
    public final class LaunchHandler {
        public IntentRequest pendingRequest;
        public final Object input = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public final ActivityResultLauncher<Object> launcher;

        @SuppressWarnings("unchecked")
        LaunchHandler() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ActivityResultLauncher<?> permission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                    IntentRequest request = pendingRequest;
                    pendingRequest = null;
                    if (granted && request != null && request.holder != null && request.holder.fragment != null) {
                        request.holder.fragment.startActivity(request.intent);
                    }
                });
                launcher = (ActivityResultLauncher<Object>) permission;
            } else {
                launcher = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataRepository = new DataRepository(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.c31);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.f7);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.c31);
            }
        });

        fab = findViewById(R.id.fab);
        fab.refresh();

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.fragments = new androidx.fragment.app.Fragment[2];
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.tab_servers);
        tabLayout.getTabAt(1).setText(R.string.tab_log);
        // The connect button belongs to the servers page.
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) fab.show();
                else fab.hide();
            }
        });

        AdManager.AdProvider provider = AdManager.getInstance().provider;
        if (provider != null) {
            AdView banner = provider.createBannerView(this);
            if (banner != null) {
                ((ViewGroup) findViewById(R.id.banner_container)).addView(banner);
            }
        }

        IntentFilter filter = new IntentFilter("ACTION_SEND_TO_MAIN_PROCESS");
        filter.addAction("reqIad");
        DeviceUtils.registerReceiverCompat(this, mainProcessReceiver, filter);
    }

    /** The drawer's screens are opened here (settings area). */
    public boolean onDrawerItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        Class<?> screen;
        if (id == R.id.nav_settings) {
            screen = SettingActivity.class;
        } else if (id == R.id.nav_host_checker) {
            screen = HostCheckerActivity.class;
        } else if (id == R.id.nav_wmip) {
            screen = WmipActivity.class;
        } else if (id == R.id.nav_logcat) {
            screen = LogcatActivity.class;
        } else if (id == R.id.nav_help) {
            screen = WebViewActivity.class;
        } else if (id == R.id.nav_about) {
            screen = AboutActivity.class;
        } else {
            return false;
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** The toolbar's home icon: opens the drawer, or closes it when it is open. */
    public void onHomePressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            openDrawer();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file handed on later (EXTRA_FILE_PATH) is read by the servers page on resume.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fab.busy) fab.refresh();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mainProcessReceiver);
        super.onDestroy();
    }
}
