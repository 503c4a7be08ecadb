package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.evnoren.syna.data.DbManager;
import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.model.ServerGroupModel;
import com.evnoren.syna.model.Ssh2Model;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.ui.activity.ExtensionHandlerActivity;
import com.evnoren.syna.ui.activity.ImageViewerActivity;
import com.evnoren.syna.ui.activity.QrCodeScannerActivity;
import com.evnoren.syna.ui.activity.SaveActivity;
import com.evnoren.syna.ui.activity.SaveCommonActivity;
import com.evnoren.syna.ui.activity.SplashScreenActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.servers.ServersFragment;
import app.share.QrShareDialog;

/**
 * Import (text, .nm file, QR image from the gallery, a file handed in at start) and share
 * and export (copy links, QR dialog, .nm export read back, locked profiles), through the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    static final String VLESS = "vless://0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0@one.example.org:443?encryption=none&type=tcp&security=tls#one";
    static final String TROJAN = "trojan://secret@two.example.org:443?security=tls&type=tcp#two";
    static final String SSH = "ssh://user:pass@ssh.example.org:22?sni=sni.example.org&payload=GET%20%2F#ssh%20one";

    Application app;
    MediaStoreProvider media;
    long groupId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        groupId = DbManager.getInstance(app).serverGroupDao().insert(new ServerGroupModel("group", null));
    }

    List<V2RayModel> profiles() {
        return DbManager.getInstance(app).v2RayDao().getByGroup(groupId);
    }

    V2RayModel add(String link) throws Exception {
        V2RayModel model = new V2RayModel(link);
        DbManager.getInstance(app).v2RayDao().addToGroup(model, groupId);
        return model;
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    ServersFragment servers(MainActivity activity) {
        return (ServersFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ServersFragment).findFirst().get();
    }

    /** Picks a file in the document picker that the import-file item opens. */
    void importFile(MainActivity activity, Uri uri) {
        shadowOf(activity).clickMenuItem(R.id.u13);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    File nmFile(String... links) throws Exception {
        File file = File.createTempFile("profiles", ".nm");
        try (MainJSON json = new MainJSON(app, file.getPath())) {
            json.configResult.commonProfiles = new java.util.ArrayList<>();
            for (String link : links) json.configResult.commonProfiles.add(new V2RayModel(link));
        }
        return file;
    }

    /** Opens the share popup of the first row and picks an item. */
    void rowShare(MainActivity activity, int item) {
        RecyclerView list = servers(activity).recyclerView;
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.c96).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    // import

    @Test
    public void textWithTwoLinksImportsTwoProfiles() throws Exception {
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.a13);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(VLESS + "\n" + TROJAN);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> profiles().size() == 2);
        assertEquals(Arrays.asList("one", "two"), Arrays.asList(profiles().get(0).getRemarks(), profiles().get(1).getRemarks()));
        assertEquals(String.format(app.getString(R.string.success_import_bulk), 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nmFileImportsItsProfiles() throws Exception {
        MainActivity activity = start(null);
        importFile(activity, Uri.fromFile(nmFile(VLESS, TROJAN)));
        waitFor(() -> profiles().size() == 2);
        assertEquals(new V2RayModel(TROJAN).toShareLink(true), profiles().get(1).toShareLink(true));
    }

    @Test
    public void qrImageFromTheGalleryIsImported() throws Exception {
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QrShareDialog.createQrBitmap(400, VLESS).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        media.addImage(png);
        shadowOf(app).grantPermissions(QrCodeScannerActivity.getRequiredPermissions());
        MainActivity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.b15);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, scan.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.imageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a53).performClick();
        ShadowActivity.IntentForResult view = shadowOf(scanner).getNextStartedActivityForResult();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view.intent).setup().get();
        viewer.findViewById(R.id.image_scan).performClick();
        shadowOf(scanner).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitFor(scanner::isFinishing);
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor(() -> profiles().size() == 1);
        assertEquals("one", profiles().get(0).getRemarks());
    }

    @Test
    public void fileOpenedFromAnotherAppIsImportedAtStart() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(nmFile(VLESS)));
        ExtensionHandlerActivity handler = Robolectric.buildActivity(ExtensionHandlerActivity.class, view).setup().get();
        Intent splash = shadowOf(handler).getNextStartedActivity();
        // the file goes through the licence check; the run begins behind it, with what it passes on
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        start(new Intent().putExtra("EXTRA_FILE_PATH", splash.getStringExtra("EXTRA_FILE_PATH")));
        waitFor(() -> profiles().size() == 1);
        assertEquals("one", profiles().get(0).getRemarks());
    }

    @Test
    public void sshConfigWithoutAccountAsksForOne() throws Exception {
        File file = File.createTempFile("noaccount", ".nm");
        try (MainJSON json = new MainJSON(app, file.getPath())) {
            json.configResult.sshProfiles = new java.util.ArrayList<>();
            json.configResult.payload.value = "GET / HTTP/1.1";
        }
        MainActivity activity = start(null);
        importFile(activity, Uri.fromFile(file));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the host is required", prompt.isShowing());
        ((EditText) prompt.findViewById(R.id.c101)).setText("ssh.example.org");
        ((EditText) prompt.findViewById(R.id.e101)).setText("22");
        ((EditText) prompt.findViewById(R.id.u101)).setText("user");
        ((EditText) prompt.findViewById(R.id.d101)).setText("pass");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> profiles().size() == 1);
        Ssh2Model imported = new Ssh2Model(profiles().get(0));
        assertEquals(Arrays.asList("ssh.example.org", 22, "user", "GET / HTTP/1.1"),
                Arrays.asList(imported.getHostname(), imported.getPort(), imported.getUserId(), imported.getPayload()));
    }

    // share and export

    @Test
    public void copiedLinksAreTheShareLinks() throws Exception {
        V2RayModel model = add(VLESS);
        MainActivity activity = start(null);
        rowShare(activity, R.id.e114);
        assertEquals(model.toShareLink(false), clipboard());
        rowShare(activity, R.id.d114);
        assertEquals(model.toShareLink(true), clipboard());
    }

    @Test
    public void qrDialogShowsTheLink() throws Exception {
        V2RayModel model = add(VLESS);
        MainActivity activity = start(null);
        rowShare(activity, R.id.b95);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = ((TextInputLayout) dialog.findViewById(R.id.f58)).getEditText();
        waitFor(() -> field.getText().length() > 0);
        assertEquals(model.toShareLink(false), field.getText().toString());
        ImageView image = dialog.findViewById(R.id.b85);
        assertEquals(model.toShareLink(false), decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void exportedNmFileImportsBackTheSameProfile() throws Exception {
        V2RayModel model = add(SSH);
        MainActivity activity = start(null);
        rowShare(activity, R.id.u13);
        Intent save = shadowOf(activity).getNextStartedActivity();
        SaveActivity saveActivity = Robolectric.buildActivity(SaveActivity.class, save).setup().get();
        saveActivity.nameEditText.setText("exported");
        shadowOf(saveActivity).clickMenuItem(R.id.a15);
        assertTrue(saveActivity.isFinishing());
        importFile(activity, Uri.parse("content://media/external/downloads/1"));
        waitFor(() -> profiles().size() == 2);
        Ssh2Model original = new Ssh2Model(model);
        Ssh2Model imported = new Ssh2Model(profiles().get(1));
        assertEquals(Arrays.asList(original.getRemarks(), original.getHostname(), original.getPort(), original.getUserId(), original.getPassword(), original.getSni(), original.getPayload()),
                Arrays.asList(imported.getRemarks(), imported.getHostname(), imported.getPort(), imported.getUserId(), imported.getPassword(), imported.getSni(), imported.getPayload()));
    }

    @Test
    public void commonExportToANewNameWritesAtOnceAndNamesItsPlace() throws Exception {
        add(VLESS);
        MainActivity activity = start(null);
        rowShare(activity, R.id.u13);
        Intent save = shadowOf(activity).getNextStartedActivity();
        SaveCommonActivity saveActivity = Robolectric.buildActivity(SaveCommonActivity.class, save).setup().get();
        saveActivity.nameEditText.setText("brand-new");
        shadowOf(saveActivity).clickMenuItem(R.id.a15);
        assertTrue(saveActivity.isFinishing());
        assertEquals(app.getString(R.string.config_exported_success) + " Download/Syna/brand-new.nm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedProfileRefusesToShare() throws Exception {
        V2RayModel open = add(VLESS);
        V2RayModel locked = new V2RayModel(TROJAN);
        locked.setLocked(true);
        DbManager.getInstance(app).v2RayDao().addToGroup(locked, groupId);
        MainActivity activity = start(null);
        RecyclerView list = servers(activity).recyclerView;
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.c96).getVisibility());
        new QrShareDialog<>(locked).show(activity);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity).clickMenuItem(R.id.d16);
        shadowOf(activity).clickMenuItem(R.id.u16);
        assertEquals(open.toShareLink(false) + "\n", clipboard());
        assertEquals(String.format(app.getString(R.string.share_selected_profile_status), 1, 1), ShadowToast.getTextOfLatestToast());
    }
}
