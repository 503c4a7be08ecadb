/*
 * Runs the server list screen. A horizontal strip of groups decides which profiles the vertical or
 * grid list shows. The options menu and the add-config popup both send their ids through
 * handleMenuItem, and the main activity's floating button connects or disconnects. Result
 * launchers registered at construction bring editor, QR-scan and camera-permission results back
 * into the profile adapter. Connecting goes through prepareVpn, then toggleConnection, which
 * checks the selected profile's expiry and the device clock before a ConnectWorker thread takes
 * over; file imports parse on a worker thread and post their feedback to the main looper.
 * onCreateView must run before onCreateOptionsMenu, because the menu observer uses the
 * recyclerView and linearModeLiveData that it creates.
 */
package app.servers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.l4digital.fastscroll.FastScroller;
import com.evnoren.syna.MainActivity;
import com.evnoren.syna.R;
import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.model.ItemMenuBadgeModel;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.service.ISshService;
import com.evnoren.syna.service.IV2RayService;
import com.evnoren.syna.service.SSHService;
import com.evnoren.syna.service.ConnectWorker;
import com.evnoren.syna.service.ServiceConnector;
import com.evnoren.syna.service.V2RayService;
import com.evnoren.syna.service.VPNService;
import com.evnoren.syna.ui.activity.ActionClickListener;
import com.evnoren.syna.ui.activity.DnsSshSettingsActivity;
import com.evnoren.syna.ui.activity.HysteriaSettingsActivity;
import com.evnoren.syna.ui.activity.QrCodeScannerActivity;
import com.evnoren.syna.ui.activity.ShadowsocksSettingsActivity;
import com.evnoren.syna.ui.activity.ShadowsocksrSettingsActivity;
import com.evnoren.syna.ui.activity.SocksSettingsActivity;
import com.evnoren.syna.ui.activity.SshSettingsActivity;
import com.evnoren.syna.ui.activity.TrojanSettingsActivity;
import com.evnoren.syna.ui.activity.VlessSettingsActivity;
import com.evnoren.syna.ui.activity.VmessSettingsActivity;
import com.evnoren.syna.ui.activity.WireguardActivity;
import com.evnoren.syna.ui.dialog.ResponseDialog;
import com.evnoren.syna.widget.CustomFAB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import adapter.ConfirmDeleteClickListener;
import adapter.ItemBadgeAdapter;
import adapter.NoOpDialogButtonListener;
import adapter.ProfileAdapter;
import adapter.ConnectClickListener;
import adapter.ServerGroupAdapter;
import adapter.PruneInvalidClickListener;

import ads.AdManager;
import ads.ConsentFailureListener;
import ads.ConsentUpdateListener;
import ads.DeviceUtils;
import ads.DocumentInfo;
import ads.SshDialogs;

import binding.EmptyStateBinding;

import dialog.CancelListener;
import dialog.DismissListener;
import dialog.ImportDialogHelper;

import host.SelectionHost;

import importer.FileImportTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ping.PingManager;

import tasks.StopServicesTask;
import util.ToastHelper;

public class ServersFragment extends Fragment {
    /**
     * Set in onCreateOptionsMenu to the select-all entry of the inflated menu.
     */
    public MenuItem selectMenuItem;

    /**
     * Add-config popup. It is built on the first tap of the add item and reused after that, so its
     * row measurement runs only once.
     */
    public ListPopupWindow popupMenu;
    public RecyclerView recyclerView;
    public CustomFAB fab;
    /**
     * Most recent scheduled jump to the selected profile. It is kept so a repeated tap can remove
     * the earlier one from the list's queue before it runs.
     */
    public Runnable pendingSelectRunnable;
    public FastScroller fastScroller;
    /**
     * true means a vertical list and false a two-column grid. The observer registered in
     * onCreateOptionsMenu swaps the layout manager and the checked menu item whenever this
     * changes.
     */
    public MutableLiveData<Boolean> linearModeLiveData;
    public ServerGroupAdapter groupAdapter;
    /**
     * A field rather than a local, so the consent and in-app-update checks in onViewCreated run
     * once per fragment instance, not again each time the view is recreated.
     */
    public boolean initialized;

    public ImportDialogHelper importHelper;
    public ProfileAdapter profileAdapter;
    /**
     * Built in onCreate for V2RayService and SSHService, before any view exists.
     */
    public ServiceConnector<IV2RayService> v2rayServiceConnection;
    public ServiceConnector<ISshService> sshServiceConnection;

    /**
     * The QR and permission launchers are registered here, while the fragment is still being
     * constructed. The two callbacks chain together: a camera grant opens the scanner through
     * scanQrLauncher, and a scanned string is fed to importConfigs.
     */
    public ServersFragment() {
        scanQrLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override
            public final void onActivityResult(Object result) {
                ActivityResult activityResult = (ActivityResult) result;
                // A cancelled scan, a missing intent or an empty scan string returns without
                // touching the list.
                if (activityResult.getResultCode() != Activity.RESULT_OK) return;

                Intent data = activityResult.getData();
                if (data == null) return;

                String barcodeResult = data.getStringExtra("EXTRA_SCAN_RESULT");

                if (TextUtils.isEmpty(barcodeResult)) return;

                // importConfigs returns the number of configs added. For example, 3 fills the
                // bulk-success format to give the success toast, while 0 or less gives the failure
                // toast.
                int importResult = profileAdapter.importConfigs(barcodeResult);

                Context context = requireContext();
                if (importResult > 0) {
                    ToastHelper.show(context, String.format(Locale.ENGLISH, getString(R.string.success_import_bulk), importResult));
                } else {
                    ToastHelper.show(context, getString(R.string.fail_process_config));
                }
            }
        });

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public final void onActivityResult(Map<String, Boolean> result) {
                Context context = requireContext();

                // Read before the grant is examined. If the camera is refused and no rationale
                // should be shown, the system will not ask again, so the user is sent to the app's
                // settings instead.
                boolean showRationale = shouldShowRequestPermissionRationale(QrCodeScannerActivity.getRequiredPermissions()[0]);
                boolean cameraGranted = false;

                // Only the first value the map yields decides cameraGranted, and the loop stops
                // after it; an empty map leaves it false, which leads to the settings branch when
                // no rationale is due.
                for (boolean isGranted : result.values()) {
                    cameraGranted = isGranted;
                    break;
                }

                if (cameraGranted) {
                    Intent cameraIntent = new Intent(context, QrCodeScannerActivity.class);
                    cameraIntent.putExtra("EXTRA_OBJECT_SCANNER_CLASS", ServersFragment.class.getName());
                    scanQrLauncher.launch(cameraIntent, null);
                } else if (!showRationale) {
                    ToastHelper.show(context, "You need to allow camera permission");
                    DeviceUtils.openAppSettings(context);
                }
            }
        });
    }

    /**
     * One launcher serves every editor: the add popup, the Xray JSON dialog and the adapter's
     * intentLauncher. As a field initializer it is registered before the constructor body runs, so
     * it is ready as early as the other two launchers.
     */
    public final ActivityResultLauncher<Intent> addConfigLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new EditorResultListener(this));

    /**
     * The result of an editor started from the add popup or a row.
     */
    public static final class EditorResultListener implements ActivityResultCallback<ActivityResult> {
        public final ServersFragment fragment;

        public EditorResultListener(ServersFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Does nothing for a result other than RESULT_OK, or while any rows are multi-selected.
         * Otherwise it reloads the profiles and gives ConnectRunnable the returned intent plus a
         * flag, to run once the reload finishes.
         */
        @Override
        public final void onActivityResult(ActivityResult result) {
            ProfileAdapter profileAdapter = fragment.profileAdapter;
            if (result.getResultCode() != Activity.RESULT_OK || profileAdapter.selectedItems.size() > 0) return;
            Intent data = result.getData();
            // The flag is true only when the returned intent exists and carries an id extra; a
            // null intent gives false.
            boolean edited = data != null && data.hasExtra("id");

            profileAdapter.reloadProfiles(new ConnectRunnable(this, edited, data));
        }
    }

    public final ActivityResultLauncher<Intent> scanQrLauncher;
    public final ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Date-and-time warning dialog. It is kept between taps so toggleConnection never stacks a
     * second copy, and so it can dismiss this one once automatic time is on again.
     */
    public AlertDialog dialog;

    /**
     * A back press first clears a multi-selection. With nothing selected it steps aside so the
     * activity's own back handling runs.
     */
    public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public final void handleOnBackPressed() {
            OnBackPressedCallback callback = backPressedCallback;

            // Determine the action based on the number of selected items
            if (profileAdapter.selectedItems.size() <= 0) {
                // Temporarily disable this callback so the activity handles the back press
                callback.setEnabled(false);

                ((MainActivity) requireActivity()).getOnBackPressedDispatcher().onBackPressed();

                // Turned back on straight after dispatching. Otherwise the callback would stay
                // disabled, and later back presses would no longer clear a selection.
                callback.setEnabled(true);

            } else {
                profileAdapter.selectAll(false);
            }
        }
    };

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Captured in onCreateOptionsMenu. setSelectionMode, the sort branch and the layout observer
     * all read it, so they depend on the menu already being inflated.
     */
    public Menu menu;

    // Builds an SSH profile from one entry of an imported config
    public static Ssh2Model toSsh2Model(SshModel ssh, MainJSON.ConfigResult result, String fallbackRemark) throws JSONException {
        // Per-entry fields (host, port, user, password, remark, SSH lock) come from ssh. Expiry,
        // payload, SNI, response rule, proxies, Wi-Fi flag, note and control flags come from the
        // shared result, so every SSH entry of one file gets the same shared settings.
        Ssh2Model profile = new Ssh2Model();
        profile.setHostname(ssh.getHost());
        // parseInt throws NumberFormatException on a non-numeric port. In importConfigFromUri that
        // ends the loop with an error toast, and profiles saved earlier in the loop stay saved.
        profile.setPort(Integer.parseInt(ssh.getPort()));
        profile.setUserId(ssh.getUsername());
        profile.setPassword(ssh.getPassword());
        boolean sshLocked = ssh.isLocked();
        // Each lock flag is put into the JSON object returned by getExtras, and its string form is
        // stored through setOpts; the payload, SNI and response-rule locks below follow the same
        // pattern.
        profile.setOpts(profile.getExtras().put("lock_ssh", sshLocked).toString());
        profile.setProtocol("ssh");

        // An empty or null remark falls back to fallbackRemark, which importConfigFromUri passes
        // as the file's display name.
        if (TextUtils.isEmpty(ssh.getRemarks())) {
            profile.setRemarks(fallbackRemark);
        } else {
            profile.setRemarks(ssh.getRemarks());
        }

        profile.setExpire(result.expire);

        profile.setPayload(result.payload.value);
        boolean payloadLocked = result.payload.locked;
        profile.setOpts(profile.getExtras().put("lock_payload", payloadLocked).toString());

        profile.setSni(result.sni.value);
        boolean sniLocked = result.sni.locked;
        profile.setOpts(profile.getExtras().put("lock_sni", sniLocked).toString());

        MainJSON.ResponseRule responseRule = result.rr;
        // The response rule is stored as the Gson JSON of a ResponseValue built from the rule's
        // index, manual and placement fields.
        ResponseDialog.ResponseValue responseValue =
                new ResponseDialog.ResponseValue(responseRule.index, responseRule.manual, responseRule.placement);
        profile.setResponseRule(new Gson().toJson(responseValue));
        boolean responseLocked = result.rr.locked;
        profile.setOpts(profile.getExtras().put("lock_rr", responseLocked).toString());

        // A proxy list is written only when the config has proxies, as an object whose index is
        // proxyIndex and whose list is the proxies converted through Gson into a JSONArray;
        // otherwise setProxyList is not called.
        if (result.proxyProfiles != null) {
            JSONObject proxyJson = new JSONObject();
            proxyJson.put("index", result.proxyIndex);
            proxyJson.put("list", new JSONArray(new Gson().toJson(result.proxyProfiles)));
            profile.setProxyList(proxyJson.toString());
        }

        profile.setPreventWifi(result.preventWifi);
        profile.setNote(result.note);

        // ctrl may be absent. When present, each flag can only switch its setting on here, http
        // for the transfer protocol and tls for the TLS type; a false flag leaves the profile's
        // default as it was.
        MainJSON.Control control = result.ctrl;
        if (control != null) {
            if (control.useHttp) {
                profile.setTransferProtocol("http");
            }
            if (result.ctrl.useTls) {
                profile.setTlsType("tls");
            }
        }
        return profile;
    }

    /**
     * Builds the view: swipe-to-refresh, the group strip with the last selected group restored,
     * the profile list with its adapter hooks, the fast scroller and the activity's floating
     * button. It then starts a background warm-up of the activity's data source.
     */
    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.e13, container, false);

        // Bound to the view lifecycle owner, so the dispatcher drops the callback when the view is
        // destroyed; onDestroy also removes it explicitly.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.b48);
        swipeRefreshLayout = swipeRefresh;
        // Converts 175 dp to pixels. At density 2.0 that is 350 px and at 3.0 it is 525 px,
        // truncated to int on the next line.
        final float distance = 175.0F * requireContext().getResources().getDisplayMetrics().density;
        swipeRefresh.setDistanceToTriggerSync((int) distance);
        swipeRefresh.setColorSchemeColors(DeviceUtils.resolveThemeColor(requireContext(),
                R.attr.a35));

        // A swipe fetches the selected group's subscription; a group without one just reloads its
        // list.
        swipeRefresh.setOnRefreshListener(() -> {
            ServerGroupModel refreshGroup = groupAdapter.getSelectedGroup();
            if (refreshGroup != null && refreshGroup.hasSubscription()) {
                profileAdapter.refreshGroup(refreshGroup);
            } else {
                // No subscription to fetch, so the list is reloaded and the spinner stopped right
                // away; on the subscription path this listener leaves the spinner running.
                profileAdapter.reloadProfiles(null);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        ((FloatingActionButton) view.findViewById(R.id.f19)).setOnClickListener(new ActionClickListener(this, 1));

        Context context = requireContext();

        groupAdapter = new ServerGroupAdapter(context);

        RecyclerView serverGroupRecycler = view.findViewById(R.id.a48);

        serverGroupRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        serverGroupRecycler.setAdapter(groupAdapter);

        // The id defaults to -1 when no group was saved. If no group matches the id, the DAO's
        // first group is selected instead.
        final long groupId = SettingsStore.getInstance()
                .preferences
                .getLong("group_selected_id", -1L);
        ServerGroupModel selectedGroup = groupAdapter.db.serverGroupDao().getById(groupId);

        if (selectedGroup == null) {
            selectedGroup = groupAdapter.db.serverGroupDao().getFirst();
        }

        groupAdapter.selectGroup(selectedGroup);

        LinearLayout emptyView = view.findViewById(R.id.c40);

        RecyclerView localRecyclerView = recyclerView = view.findViewById(R.id.f90);
        recyclerView.setItemViewCacheSize(10);

        // Television devices start with the two-column grid; all other devices start with the
        // vertical list.
        LinearLayoutManager layoutManager = createLayoutManager(!DeviceUtils.isTelevision(requireContext()));

        recyclerView.setLayoutManager(layoutManager);

        // true selects the linear list in the observer; GridLayoutManager extends
        // LinearLayoutManager, so the grid is tested for.
        linearModeLiveData = new MutableLiveData<>(
                !(recyclerView.getLayoutManager() instanceof GridLayoutManager));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        // The profile adapter gets the group adapter. Later code reaches the database and the
        // selected group through profileAdapter.groupAdapter.
        profileAdapter = new ProfileAdapter(lifecycleOwner, groupAdapter);
        recyclerView.setAdapter(profileAdapter);
        profileAdapter.binding = new EmptyStateBinding(this, emptyView);

        // These three hooks let the adapter call back into this fragment. onDestroy sets host and
        // intentLauncher back to null.
        profileAdapter.host = new SelectionHost(this);
        profileAdapter.intentLauncher = intent -> addConfigLauncher.launch(intent);
        profileAdapter.fragmentHolder = new FragmentHolder(this);

        // Fast scroller setup
        fastScroller = view.findViewById(R.id.a61);
        fastScroller.attachRecyclerView(localRecyclerView);

        // The profile adapter doubles as the section indexer for the fast scroller.
        fastScroller.setSectionIndexer(profileAdapter);
        fastScroller.setFastScrollListener(new ScrollerListener(this));

        // React to layout changes of the activity's container view
        ((MainActivity) requireActivity()).findViewById(R.id.b42).addOnLayoutChangeListener(new PaddingListener(this));

        // FAB setup
        fab = ((MainActivity) requireActivity()).fab;
        fab.setOnClickListener(new ConnectClickListener(this, 1));

        // Text entered in the import dialog goes through importConfigs, with the same count-based
        // toasts as a QR scan.
        importHelper = new ImportDialogHelper(requireActivity(), new ImportDialogHelper.ImportListener() {
            @Override
            public final void onImport(String url) {
                int result = profileAdapter.importConfigs(url);

                if (result > 0) {
                    ToastHelper.show(requireContext(), String.format(Locale.ENGLISH, getString(R.string.success_import_bulk), result));
                } else {
                    ToastHelper.show(requireContext(), getString(R.string.fail_process_config));
                }
            }
        });

        // Calls warmUp on the activity's data source off the main thread. Any exception, including
        // requireActivity failing after the fragment detaches, is ignored.
        Runnable warmUpDatabase = new Runnable() {
            @Override
            public final void run() {
                try {
                    ((MainActivity) requireActivity()).dataRepository.source()
                            .warmUp();
                } catch (Exception ignored) {
                }
            }
        };

        Thread warmUpThread = new Thread(warmUpDatabase);

        warmUpThread.start();

        // Return inflated view
        return view;
    }

    /**
     * Always returns a LinearLayoutManager type, since GridLayoutManager extends it; true gives a
     * vertical list and false a 2-column grid.
     */
    public final LinearLayoutManager createLayoutManager(boolean linear) {
        if (linear) {
            return new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        } else {
            return new GridLayoutManager(requireContext(), 2);
        }
    }

    /**
     * Does nothing while the button is busy. A stopped button connects the selected profile; a
     * running one disconnects. The profile is re-read from the database by id, so the stored copy
     * is used, and a profile deleted since selection counts as nothing selected.
     */
    public final void toggleConnection() {
        if (fab.stopped && !fab.busy) {
            V2RayModel selectedModel = profileAdapter.selected;
            V2RayModel selectedItem =
                    (selectedModel == null) ? null : profileAdapter.groupAdapter.db.v2RayDao().getById(selectedModel.id);

            if (selectedItem == null) {
                // Handle the case when no config is selected
                ToastHelper.show(requireContext(), getString(R.string.profile_not_selected));
                return;
            }

            // expire comes from the profile's extras. A missing key gives null, which skips both
            // the clock check and the expiry check.
            String expireDate = selectedItem.getExtras().optString("expire", null);

            boolean isDateInvalid = false; // Default to the date being valid

            // Check if expireDate is not empty
            if (!TextUtils.isEmpty(expireDate)) {
                // Check for automatic date and time settings
                boolean isAutomaticDateTime = Settings.Global.getInt(
                        requireContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;

                // AUTO_TIME is read with a default of 0, so a device without that setting counts
                // as manual time and gets the warning.
                if (isAutomaticDateTime) {
                    // If "automatic date and time" is enabled, the date is valid
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();  // Close the dialog if it's showing
                    }
                } else {
                    // If "automatic date and time" is disabled, show a dialog if not already
                    // showing
                    if (dialog == null || !dialog.isShowing()) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(requireContext());
                        dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setTitle(getString(R.string.date_and_time));
                        dialog.setMessage(
                                getString(R.string.date_auto_off_confirmation));
                        // -1 is DialogInterface.BUTTON_POSITIVE; DateSettingsClickListener handles
                        // the adjust tap. The dialog cannot be cancelled or dismissed by touching
                        // outside it.
                        dialog.setButton(
                                -1, getString(R.string.adjust), new DateSettingsClickListener(this));
                        dialog.show();
                    }
                    isDateInvalid = true; // Automatic date and time is disabled, mark as invalid
                }

                // Check if the provided date is expired
                if (DeviceUtils.isExpiredDate(expireDate)) {
                    // This toast can appear together with the manual-time dialog in the same tap,
                    // and either check alone stops the connect.
                    ToastHelper.show(requireContext(), getString(R.string.config_expired));
                    isDateInvalid = true; // Date has expired
                }
            }

            // If date is valid and checks passed, proceed further
            if (!isDateInvalid) {
                // The loading indicator is shown and the list disabled before the worker starts.
                // ResetFabRunnable clears loading and re-enables the list.
                fab.setLoading(true);
                profileAdapter.enabled = false;
                profileAdapter.notifyDataSetChanged();

                try{
                    // The interstitial is shown only when the activity's startupMode is "first".
                    // Any exception there is ignored, so the connect still goes ahead.
                    if("first".equals(((MainActivity)requireActivity()).startupMode)){
                        AdManager.getInstance().showIad((MainActivity)requireActivity());
                    }
                }catch (Exception ignored){}

                // Start a background thread to process the configuration
                Thread configThread =
                        new Thread(new ConnectWorker(this, selectedItem));
                configThread.start();
            }

        } else if (!fab.stopped && !fab.busy) {
            // Disconnect
            fab.setState(CustomFAB.STATE_CHANGING);
            fab.setLoading(true);

            // The button switches to its changing state with loading shown before StopServicesTask
            // runs on its own thread, so further taps fall through both branches while it is busy.
            Thread disconnectThread = new Thread(new StopServicesTask(this, 3));
            disconnectThread.start();
        }
    }


    /**
     * Handles every options-menu and add-popup id. Home with a multi-selection only clears the
     * selection. Most ids act directly, while each editor id only picks an activity class and
     * breaks out of pickEditor to the shared launch code below.
     */
    public final void handleMenuItem(int menuId) {
        if (menuId == android.R.id.home && profileAdapter.selectedItems.size() > 0) {
            profileAdapter.selectAll(false);
            return;
        }
        Intent intentToStart = null;

        pickEditor:
        {
            if (menuId == android.R.id.home) {
                MainActivity mainActivity = (MainActivity) requireActivity();

                mainActivity.openDrawer();

            } else if (menuId == R.id.u12) {
                // Removes a jump still waiting from an earlier tap, so two delayed selections do
                // not both run.
                if (pendingSelectRunnable != null)
                    recyclerView.removeCallbacks(pendingSelectRunnable);
                // Re-reads the selected profile by id. If either the profile or its group is
                // missing from the database, nothing happens.
                V2RayModel selectedItem =
                        (profileAdapter.selected == null) ? null : profileAdapter.groupAdapter.db.v2RayDao().getById(profileAdapter.selected.id);
                if (selectedItem != null) {
                    long groupId = selectedItem.getGroupId();
                    ServerGroupModel group = groupAdapter.db.serverGroupDao().getById(groupId);


                    if (group != null) {
                        // Switching to the profile's own group delays the jump by 250 ms; in the
                        // same group the delay is 0 and the jump is posted at once.
                        long delay = 0;

                        if (!Objects.equals(groupAdapter.getSelectedGroup(), group)) {
                            groupAdapter.selectGroup(group);
                            delay = 250;
                        }

                        // Selects the profile, scrolls to it and blinks its row.
                        pendingSelectRunnable = () -> {
                            profileAdapter.setSelectedModel(selectedItem, true);
                            int position = profileAdapter.getCurrentList().indexOf(selectedItem);
                            // indexOf gives -1 when the profile is not in the list the adapter
                            // currently holds, and then no fade-in is scheduled.
                            if (position != -1) {
                                recyclerView.post(new FadeInRunnable(this, position));
                            }
                        };

                        recyclerView.postDelayed(pendingSelectRunnable, delay);
                    }
                }
            } else if (menuId == R.id.d17 ||
                    menuId == R.id.e17 ||
                    menuId == R.id.c17) {
                // The menu id itself is stored as the sort order and passed to queryConfigs.
                // Submitting null first clears the list, so the re-sorted list is set as new
                // rather than diffed against the old order.
                profileAdapter.sortOrder = menuId;
                profileAdapter.submitList(null);
                ServerGroupAdapter groups = profileAdapter.groupAdapter;
                ServerGroupModel selectedGroup = groups.getSelectedGroup();

                // With no selected group, null is submitted and the list stays empty.
                profileAdapter.submitList(
                        (selectedGroup == null) ? null : groups.queryConfigs(menuId, selectedGroup.id)
                );

                MenuItem sortItem = menu.findItem(menuId);

                if (sortItem != null) {
                    sortItem.setChecked(true);
                }
            } else if (menuId == R.id.e12) {
                ProfileAdapter adapter = profileAdapter;
                Context context = requireContext();

                if (menuId == R.id.e12) {
                    ServerGroupModel selectedGroup = adapter.groupAdapter.getSelectedGroup();
                    // With no selected group the prune dialog is not shown.
                    if (selectedGroup == null) return;

                    AlertDialog dialog =
                            new AlertDialog.Builder(context).create();
                    dialog.setTitle("Remove Configs");
                    dialog.setMessage("Are you sure you want to remove invalid configs based on ping result?");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "yes", (DialogInterface.OnClickListener) null);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "no", new NoOpDialogButtonListener());
                    dialog.show();
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The positive button is wired after show() so the listener controls dismissal
                    positiveButton.setOnClickListener(
                            new PruneInvalidClickListener(adapter, selectedGroup, dialog));
                }
            } else if (menuId == R.id.e18) {
                // The observer set up in onCreateOptionsMenu reacts to this value, swapping the
                // layout manager and checking the matching menu item.
                linearModeLiveData.setValue(false);
            } else if (menuId == R.id.f18) {
                linearModeLiveData.setValue(true);
            } else if (menuId == R.id.a13) {
                importHelper.show();
            } else if (menuId == R.id.d16) {
                profileAdapter.selectAll(true);
            } else if (menuId == R.id.c12) {
                Context context = requireContext();
                // Create a listener for confirming deletion
                ConfirmDeleteClickListener listener = new ConfirmDeleteClickListener(profileAdapter);

                // Create the dialog using AlertDialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog
                        confirmationDialog = builder.create();

                // Configure dialog properties
                confirmationDialog.setTitle(context.getString(R.string.remove_profile_title));
                confirmationDialog.setMessage(context.getString(R.string.remove_profile_prompt));
                confirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, confirmationDialog.getContext().getString(R.string.no), new CancelListener());
                confirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmationDialog.getContext().getString(R.string.yes), listener);
                confirmationDialog.setOnDismissListener(new DismissListener(confirmationDialog));

                // Show the dialog
                confirmationDialog.show();
            } else if (menuId == R.id.u16) {
                ProfileAdapter adapter = profileAdapter;
                Context context = requireContext();

                try {
                    StringBuilder clipboardBuilder = new StringBuilder();
                    int sharedCount = 0;
                    int skippedCount = 0;

                    // A profile is copied only when it is unlocked, has an empty lock key and, for
                    // ssh, has no locked settings. Anything else, including a profile whose check
                    // or link throws, is counted as skipped. For example, 5 selected with 2 locked
                    // copies 3 links and reports 3 shared and 2 skipped.
                    for (V2RayModel profile : (List<V2RayModel>) adapter.selectedItems) {
                        try {
                            if (!profile.isLocked()
                                    && TextUtils.isEmpty(profile.getLockKey())
                                    && (!"ssh".equals(profile.getProtocol()) || !new Ssh2Model(profile).hasLockedSettings())) {
                                clipboardBuilder.append(profile.toShareLink(profile.isLocked())).append("\n");
                                sharedCount++;
                                continue;
                            }
                        } catch (Exception ignored) {

                        }

                        // Count profiles that cannot be shared
                        skippedCount++;
                    }

                    // Copy the concatenated configs to clipboard
                    DeviceUtils.copyToClipboard(context, clipboardBuilder.toString());

                    // Show status message
                    String message = String.format(Locale.ENGLISH, context.getString(R.string.share_selected_profile_status), sharedCount, skippedCount);
                    ToastHelper.show(context, message);

                    // Deselect all items after processing
                    adapter.selectAll(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (menuId == R.id.b15) { // Scan QR code
                permissionLauncher.launch(QrCodeScannerActivity.getRequiredPermissions(), null);
            } else if (menuId == R.id.c8) { // Add Xray JSON config
                Context context = requireContext();
                profileAdapter.showXrayJsonDialog(context, null, intent -> addConfigLauncher.launch(intent));
            } else if (menuId == R.id.u13) { // Import file
                MainActivity mainActivity = (MainActivity) requireActivity();
                MainActivity.ResultHelper resultHelper =
                        mainActivity.resultHelper;

                resultHelper.fileCallback = new ActivityResultCallback<Uri>() {
                    @Override
                    public final void onActivityResult(Uri uri) {
                        if (uri == null) return;

                        try {
                            DocumentInfo fileInfo = new DocumentInfo(requireContext(), uri);

                            // Integer division gives whole mebibytes. A 5.9 MiB file gives 5 and
                            // is accepted; a 6 MiB file gives 6 and is refused. If reading the
                            // size throws, the file is imported anyway.
                            if (fileInfo.size / 1048576 > 5) {
                                String message = "File is too large";
                                ToastHelper.show(requireContext(), message);
                                return;
                            }
                        } catch (Exception e) {
                        }

                        Context context = requireContext();

                        // Parsing and saving run on a new thread; importConfigFromUri posts its
                        // own feedback to the main looper.
                        Runnable configFileLoader = () -> importConfigFromUri(context, uri);

                        Thread loaderThread = new Thread(configFileLoader);

                        loaderThread.start();
                    }
                };

                ActivityResultLauncher pickLauncher = resultHelper.pickLauncher;

                if (pickLauncher != null) {
                    pickLauncher.launch(resultHelper.pickRequest, null);
                } else {
                    try {
                        resultHelper.documentLauncher.launch(MainActivity.ResultHelper.MIME_TYPES, null);
                    } catch (Exception exception) {
                        resultHelper.contentLauncher.launch("*/*", null);
                    }
                }
            } else if (menuId == R.id.d15) { // Ping All Configs

                // Runs after the notification-permission answer, or directly on older systems. A
                // refusal only shows a warning; the ping still starts.
                ActivityResultCallback<Boolean> callback = new ActivityResultCallback<Boolean>() {
                    @Override
                    public final void onActivityResult(Boolean granted) {

                        if (!granted) {
                            final String message = "Allow notification permission to show ping progress";
                            ToastHelper.show(requireContext(), message);
                        }

                        ProfileAdapter adapter = profileAdapter;
                        Context context = requireContext().getApplicationContext();
                        PingManager pingManager = adapter.pingManager;

                        // A running ping is cancelled first, so a second Ping All restarts instead
                        // of running alongside the first.
                        pingManager.cancel();

                        ServerGroupAdapter groups = adapter.groupAdapter;
                        ServerGroupModel selectedGroup = groups.getSelectedGroup();


                        if (selectedGroup == null) return;

                        List<V2RayModel> currentList = adapter.getCurrentList();

                        if (currentList.isEmpty()) return;

                        // The group's stored pings are cleared in the database and each loaded
                        // item's result is set to null. Every row is then redrawn, so old results
                        // are gone before the new run starts.
                        groups.db.v2RayDao().clearPings(selectedGroup.id);

                        for (V2RayModel item : currentList) {
                            item.setPingResult(null);
                        }

                        final int currentSize = currentList.size();

                        adapter.notifyItemRangeChanged(0, currentSize, null);

                        try {
                            // Failures from start are shown as a toast of the exception's message.
                            pingManager.start(context, selectedGroup.getName(), currentList);
                        } catch (Exception e) {
                            ToastHelper.show(context, e.getMessage());
                        }
                    }
                };

                // POST_NOTIFICATIONS is a runtime permission only from API 33. Earlier versions
                // call the callback directly with TRUE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    MainActivity mainActivity = (MainActivity) requireActivity();
                    MainActivity.ResultHelper permissionHelper =
                            mainActivity.resultHelper;

                    permissionHelper.permissionCallback = callback;

                    permissionHelper.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS", null);
                } else {
                    callback.onActivityResult(Boolean.TRUE);
                }
            } else if (menuId == R.id.b10) { // Cancel Ping
                PingManager pingManager = profileAdapter.pingManager;

                pingManager.cancel();
            } else if (menuId == R.id.e9) { // Config VmessXray
                intentToStart = new Intent(requireContext(), VmessSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.d9) { // Config VlessXray Server!
                intentToStart = new Intent(requireContext(), VlessSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.f8) { // Config SocksXray Server!
                intentToStart = new Intent(requireContext(), SocksSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.b8) { // Config TrojanXray Server!
                intentToStart = new Intent(requireContext(), TrojanSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.e8) { // Config ShadowsocksrXray Server!
                intentToStart = new Intent(requireContext(), ShadowsocksrSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.a7) { // Config SSH SlowDNS
                intentToStart = new Intent(requireContext(), DnsSshSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.f9) { // Config Wireguard
                intentToStart = new Intent(requireContext(), WireguardActivity.class);
                break pickEditor;
            } else if (menuId == R.id.u8) { // Config ShadowsocksXray Server!
                intentToStart = new Intent(requireContext(), ShadowsocksSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.a8) { // Config SSH
                intentToStart = new Intent(requireContext(), SshSettingsActivity.class);
                break pickEditor;
            } else if (menuId == R.id.b7) { // Config Hysteria Server!
                intentToStart = new Intent(requireContext(), HysteriaSettingsActivity.class);
                break pickEditor;
            }
        }

        // Check if intentToStart is not null and launch the activity
        if (intentToStart != null) {
            // Every editor intent gets the add action and the selected group's id. With no group
            // selected, the exception's message, the group hint, is shown as a toast and nothing
            // is launched.
            try {
                ServerGroupModel selectedGroup = groupAdapter.getSelectedGroup();

                if (selectedGroup == null) {
                    throw new Exception(getString(R.string.group_na_hint));
                }

                intentToStart.setAction("add");
                intentToStart.putExtra("group_id", selectedGroup.id);
                addConfigLauncher.launch(intentToStart, null);
            } catch (Exception e) {
                ToastHelper.show(requireContext(), e.getMessage());
            }
        }
    }

    /**
     * Multi-selection shows the f62 menu group and hides e62, stops view-pager swiping, locks the
     * drawer closed and changes the home icon. Leaving it reverses all four. The menu field must
     * already be set.
     */
    public final void setSelectionMode(boolean isMultipleSelect) {
        MainActivity activity;
        int iconResId;

        if (isMultipleSelect) {
            // Enable multiple selection mode: hide normal group, show enabled group
            menu.setGroupVisible(R.id.f62, true);
            menu.setGroupVisible(R.id.e62, false);

            activity = (MainActivity) requireActivity();
            activity.viewPager.setEnableSwipe(false);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            iconResId = R.drawable.f7;
        } else {
            // Disable multiple selection mode: show normal group, hide enabled group
            menu.setGroupVisible(R.id.f62, false);
            menu.setGroupVisible(R.id.e62, true);

            activity = (MainActivity) requireActivity();
            activity.viewPager.setEnableSwipe(true);
            activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            iconResId = R.drawable.c31;
        }

        // Update the home button icon
        if (((MainActivity) requireActivity()).getSupportActionBar() != null) {
            ((MainActivity) requireActivity()).getSupportActionBar().setHomeAsUpIndicator(iconResId);
        }
    }

    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment. The two service
     * connectors are created here, before any view exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        v2rayServiceConnection = new ServiceConnector<>(requireContext(), V2RayService.class);
        sshServiceConnection = new ServiceConnector<>(requireContext(), SSHService.class);
    }


    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.e0, menu);

        this.menu = menu;

        // The add item gets its own click listener, which toggles the popup. Returning true
        // consumes the click, so onOptionsItemSelected is not called for it.
        MenuItem addConfigItem = menu.findItem(R.id.d8); // Add config option
        selectMenuItem = menu.findItem(R.id.d16); // Select all option

        addConfigItem.setOnMenuItemClickListener((MenuItem item) -> {
            if (popupMenu == null) {
                // Lazy initialization of popupMenu

                popupMenu = new ListPopupWindow(requireActivity());

                ItemBadgeAdapter adapter = new ItemBadgeAdapter();
                adapter.items = new ArrayList<>();

                // The ids match the editor branches of handleMenuItem, and c8 is the Xray JSON
                // dialog. The third argument is the badge text shown next to each entry.
                adapter.addItem(new ItemMenuBadgeModel(R.id.e9, getString(R.string.vmess_xray), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.d9, getString(R.string.vless_xray), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.f8, getString(R.string.socks_xray), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.b8, getString(R.string.trojan_xray), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.e8, getString(R.string.shadowsocksr), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.u8, getString(R.string.shadowsocks), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.f9, getString(R.string.wireguard), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.c8, getString(R.string.xray_json), "xray"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.a8, getString(R.string.ssh), "native"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.a7, getString(R.string.ssh_slowdns), "native"));
                adapter.addItem(new ItemMenuBadgeModel(R.id.b7, getString(R.string.hysteria), "new"));

                popupMenu.setAdapter(adapter);

                // Measure the widest item
                int maxWidth = 0;

                LinearLayout parent = new LinearLayout(requireContext());

                for (int i = 0; i < adapter.items.size(); i++) {
                    View listItem = adapter.getView(i, null, parent);
                    listItem.measure(0, 0);
                    int itemWidth = listItem.getMeasuredWidth();
                    if (itemWidth > maxWidth) {
                        maxWidth = itemWidth;
                    }
                }

                // Each row is measured with measure(0, 0), which is unconstrained, and 50 px is
                // added to the widest. For example, a widest row of 310 px gives a 360 px popup.
                int customPopupWidth = maxWidth + 50;


                // Set the width of the popup menu
                popupMenu.setContentWidth(customPopupWidth);

                popupMenu.setOnItemClickListener(new MenuItemClickListener(this, popupMenu));
            }

            // A second tap on the add item closes the open popup instead of opening another.
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else {
                View anchorView =
                        requireActivity().findViewById(R.id.d8);
                popupMenu.setAnchorView(anchorView);
                // Offsetting upward by the anchor's height makes the popup start at the anchor's
                // top edge instead of below it.
                popupMenu.setVerticalOffset(-anchorView.getHeight());
                popupMenu.show();
            }

            return true;
        });

        // Observed on the view lifecycle. LiveData delivers its current value when the observer
        // becomes active, so the check mark and layout are in step as soon as the menu exists.
        linearModeLiveData.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object o) {
                boolean isLinearMode = (Boolean) o;

                MenuItem checkedItem;
                LinearLayoutManager layoutManager;

                if (isLinearMode) {
                    checkedItem = menu.findItem(R.id.f18);
                    layoutManager = createLayoutManager(true);

                } else {
                    checkedItem = menu.findItem(R.id.e18);
                    layoutManager = createLayoutManager(false);
                }

                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }

                // Managers are compared by simple class name, so a value that matches the current
                // mode leaves the existing manager in place. On a real change, the adapter is set
                // again after the new manager is installed.
                if (!layoutManager.getClass()
                        .getSimpleName()
                        .equals(recyclerView.getLayoutManager()
                                .getClass()
                                .getSimpleName())) {
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(profileAdapter);
                }

            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Detaches what this fragment hooked into longer-lived objects: the back callback, the
     * activity's button listener, the fast scroller, any running ping, the adapter's hooks, the
     * import helper and all three result launchers.
     */
    @Override
    public final void onDestroy() {

        backPressedCallback.remove();

        fab.setOnClickListener(null);

        fastScroller.detachRecyclerView();

        profileAdapter.pingManager.cancel();

        profileAdapter.host = null;

        profileAdapter.intentLauncher = null;

        importHelper.release();

        importHelper = null;

        addConfigLauncher.unregister();

        permissionLauncher.unregister();

        scanQrLauncher.unregister();

        super.onDestroy();

    }

    /**
     * Every id goes to handleMenuItem and is reported as handled, even ids it does not match.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        handleMenuItem(item.getItemId());
        return true;
    }

    /**
     * The list is re-enabled unless a session is running, so returning to the screen reflects the
     * current connection. A file path passed in the activity's intent is imported on a
     * FileImportTask thread.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (profileAdapter != null) {
            // The list stays disabled while ServiceConnector.sessionRunning is set.
            profileAdapter.enabled = !ServiceConnector.sessionRunning;
            profileAdapter.notifyDataSetChanged();
        }

        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            String filePath =
                    intent.getStringExtra("EXTRA_FILE_PATH");
            if (filePath != null) {

                Context context = requireContext();

                Runnable processTask = new FileImportTask(this, context, filePath, 1);

                Thread processThread = new Thread(processTask);

                processThread.start();

            }
        }

        // Clearing the intent stops EXTRA_FILE_PATH from being imported again on the next resume;
        // after this getIntent returns null, which the check above allows.
        requireActivity().setIntent(null);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consent information is requested only when AdManager has a provider. The in-app update
        // check runs here as well, and an available flexible update starts the update flow.
        if (!initialized) {
            initialized = true;
            AdManager adManager = AdManager.getInstance();
            FragmentActivity activity = requireActivity();

            AdManager.AdProvider adProvider = adManager.provider;
            if (adProvider != null) {
                ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().build();
                adProvider.consentInformation = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
                adProvider.consentInformation.requestConsentInfoUpdate(activity, requestParameters,
                        new ConsentUpdateListener(adProvider, activity), new ConsentFailureListener());
            }

            FragmentActivity managerActivity = requireActivity();
            Context applicationContext = managerActivity.getApplicationContext();

            // Play in-app update: an available update is offered as a flexible update.
            AppUpdateManager updateManager = AppUpdateManagerFactory.create(applicationContext);
            updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    updateManager.startUpdateFlow(info, managerActivity, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE));
                }
            });
        }
    }


    /**
     * Called on a worker thread from the file picker, and posts its toasts and the list reload to
     * the main looper through mainHandler. A missing group, a parse failure, type -1 or any save
     * error ends with that exception's message shown as a toast.
     */
    public final void importConfigFromUri(Context context, Uri uri) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Wrap in a try block to catch and handle any exceptions
        try {

            // Check if selectedGroup is null and throw an exception if it is
            ServerGroupModel selectedGroup = groupAdapter.getSelectedGroup();
            if (selectedGroup == null) {
                throw new Exception(context.getString(R.string.group_na_hint));
            }

            // The URI string goes to MainJSON, which try-with-resources closes after parsing,
            // whether or not an exception is thrown.
            String content = uri.toString();


            try (MainJSON mainJSON = new MainJSON(context, content)) {
                DocumentInfo fileInfo = new DocumentInfo(context, uri);

                // Type -1 is rejected as invalid, type 1 is treated as SSH, and any other type
                // saves commonProfiles. Common profiles with an empty remark take the file's
                // display name.
                MainJSON.ConfigResult result = mainJSON.parse();

                // Process result and save configurations
                if (result.getType() == -1) {
                    throw new Exception("Invalid config");
                }


                // Check if the configuration type is SSH-specific
                if (result.getType() == 1) {
                    // Check if result.sshProfiles is null or does not have elements
                    if (result.sshProfiles == null || result.sshProfiles.isEmpty()) {

                        // An SSH config with no entries posts a toast, then promptForSshModel is
                        // called. A null answer ends the import with no message; otherwise that
                        // entry becomes the only SSH profile, at index 0.
                        ShowNoSshRunnable noSshRunnable = new ShowNoSshRunnable(context);

                        mainHandler.post(noSshRunnable);

                        SshModel sshModel = SshDialogs.promptForSshModel(context);

                        if (sshModel == null) {
                            return;
                        }

                        // Add the SSH model provided by the user to the result
                        result.sshProfiles = new ArrayList<>();
                        result.sshProfiles.add(sshModel);
                        result.sshIndex = 0;
                    }

                    // Process the SSH configurations
                    for (SshModel ssh : new ArrayList<>(result.sshProfiles)) {
                        // Loops over a copy of the list and saves every SSH entry to the selected
                        // group, not only the one at sshIndex.
                        Ssh2Model sshModel = toSsh2Model(ssh, result, fileInfo.displayName);
                        groupAdapter.assignToSelectedGroup(sshModel);
                    }
                } else {
                    // Save the configurations from commonProfiles
                    for (V2RayModel v2rayProfile : new ArrayList<>(result.commonProfiles)) {
                        // Remark title from content
                        if (TextUtils.isEmpty(v2rayProfile.getRemarks())) {
                            // Get file name from URI
                            String fileName = fileInfo.displayName;

                            // Set the profile's remark to the file name
                            v2rayProfile.setRemarks(fileName);
                        }

                        // Save the profile
                        groupAdapter.assignToSelectedGroup(v2rayProfile);

                    }
                }

                // Once done, show success message and reload profiles
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // The reload runs first. When it finishes, the selected group's config is
                        // selected automatically unless a session is running. The success toast is
                        // shown as soon as the reload is scheduled.
                        profileAdapter.reloadProfiles(new Runnable() {
                            @Override
                            public final void run() {
                                // Automatic selection is skipped while
                                // ServiceConnector.sessionRunning is set.
                                if (!ServiceConnector.sessionRunning) {
                                    profileAdapter.setSelectedModel(
                                            groupAdapter.findSelectedGroupConfig(), true);
                                }
                            }
                        });
                        String successMessage = getString(R.string.success_import_config_def);
                        ToastHelper.show(context, successMessage);
                    }
                });
            } catch (Exception exception) {
                // Handle exceptions such as invalid configuration or file parsing errors
                mainHandler.post(new ShowErrorRunnable(exception, context));
            }
        } catch (Exception ex) {
            // Failures before parsing, such as having no selected group, reach this outer catch
            // and are shown the same way.
            mainHandler.post(new ShowErrorRunnable(ex, context));
        }
    }

    /**
     * Starts the connect path. Android's VpnService.prepare returns an intent only while VPN
     * consent is still missing; toggleConnection runs once consent exists. An
     * IllegalStateException from this path shows the VPN permission dialog instead.
     */
    public final void prepareVpn() {
        try {
            // Prepare the VPN permission request
            Intent vpnIntent = VpnService.prepare(requireContext());

            // If vpnIntent is not null, the permission is not granted yet, so we launch
            // the request
            if (vpnIntent != null) {
                MainActivity mainActivity = (MainActivity) requireActivity();
                MainActivity.ResultHelper resultHelper = mainActivity.resultHelper;
                // The consent result goes on to the connect when granted.
                resultHelper.vpnCallback = result -> {
                    // Any other result code, such as a dismissed consent screen, leaves the
                    // connection unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        toggleConnection();
                    }
                };
                // Launch the permission request for VPN
                resultHelper.vpnLauncher.launch(vpnIntent, null);
            } else {
                // The permission is already granted
                toggleConnection();
            }
        } catch (IllegalStateException e) {
            VPNService.showVpnPermissionDialog(requireActivity());
        }
    }

}
