package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.model.V2RayModel;
import com.evnoren.syna.ui.activity.ExtensionHandlerActivity;
import com.evnoren.syna.ui.activity.ImageViewerActivity;
import com.evnoren.syna.ui.activity.QrBarcodeScanner;
import com.evnoren.syna.ui.activity.QrCodeScannerActivity;
import com.evnoren.syna.ui.activity.SaveActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.share.QrShareDialog;

/**
 * The share area's own screens: the QR scanner with its gallery and viewer, the camera scanner,
 * the QR share dialog, the .nm export and the hand-off of a file opened from another app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {
    static final String VLESS = "vless://0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0@one.example.org:443?encryption=none&type=tcp&security=tls#one";

    Application app;
    MediaStoreProvider media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void galleryImageIsScannedToItsText() throws Exception {
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QrShareDialog.createQrBitmap(400, VLESS).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        media.addImage(png);
        shadowOf(app).grantPermissions(QrCodeScannerActivity.getRequiredPermissions());
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scanner.imageList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a53).performClick();
        ShadowActivity.IntentForResult view = shadowOf(scanner).getNextStartedActivityForResult();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view.intent).setup().get();
        viewer.findViewById(R.id.image_scan).performClick();
        shadowOf(scanner).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitFor(scanner::isFinishing);
        assertEquals(VLESS, shadowOf(scanner).getResultIntent().getStringExtra("EXTRA_SCAN_RESULT"));
    }

    /** A camera frame with the code in the view finder, as NV21. */
    static byte[] frame(String text, int width, int height) throws Exception {
        Bitmap qr = QrShareDialog.createQrBitmap(180, text);
        byte[] yuv = new byte[width * height * 3 / 2];
        Arrays.fill(yuv, (byte) 255);
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                yuv[(y + top) * width + x + left] = (byte) (qr.getPixel(x, y) == 0xFF000000 ? 0 : 255);
            }
        }
        return yuv;
    }

    @Test
    public void cameraScannerSkipsOtherCodesAndReturnsAProxyLink() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, QrBarcodeScanner.class).putExtra("EXTRA_OBJECT_SCANNER_CLASS", ProxyModel.class.getName());
        QrBarcodeScanner scanner = Robolectric.buildActivity(QrBarcodeScanner.class, intent).setup().get();
        int width = scanner.scannerView.getWidth(), height = scanner.scannerView.getHeight();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        scanner.scannerView.onPreviewFrame(frame("just some text", width, height), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scanner.isFinishing());
        scanner.scannerView.onPreviewFrame(frame("http://10.0.0.1:8080", width, height), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals("http://10.0.0.1:8080", shadowOf(scanner).getResultIntent().getStringExtra("EXTRA_SCAN_RESULT"));
    }

    @Test
    public void qrShareDialogShowsTheLinkAndLockedProfilesRefuse() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        V2RayModel model = new V2RayModel(VLESS);
        new QrShareDialog<>(model).show(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout field = dialog.findViewById(R.id.f58);
        waitFor(() -> field.getEditText().length() > 0);
        assertEquals(model.toShareLink(false), field.getEditText().getText().toString());
        ImageView image = dialog.findViewById(R.id.b85);
        assertEquals(model.toShareLink(false), decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        dialog.dismiss();
        ShadowDialog.reset();
        model.setLocked(true);
        new QrShareDialog<>(model).show(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exportWritesAnNmFileWithLockedProxies() throws Exception {
        MainJSON.ConfigResult config = new MainJSON.ConfigResult();
        SshModel ssh = new SshModel();
        ssh.setHost("ssh.example.org");
        ssh.setPort("22");
        ssh.setUsername("user");
        ssh.setPassword("pass");
        config.sshProfiles = new ArrayList<>(Arrays.asList(ssh));
        config.proxyProfiles = new ArrayList<>(Arrays.asList(new ProxyModel("http://10.0.0.1:8080")));
        config.payload.value = "GET / HTTP/1.1";
        Intent intent = new Intent(app, SaveActivity.class).putExtra("config", new Gson().toJson(config));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        save.proxyCheckBox.performClick();
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("no proxy locked yet", lock.isShowing());
        save.profileAdapter.activeProxies.get(0).setLocked(true);
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        save.nameEditText.setText("exported");
        shadowOf(save).clickMenuItem(R.id.a15);
        assertTrue(save.isFinishing());
        MainJSON.ConfigResult file = new MainJSON(app, "content://media/external/downloads/1").parse();
        assertEquals(1, file.getType());
        assertEquals(Arrays.asList("ssh.example.org", "22", "user", "pass"), Arrays.asList(file.sshProfiles.get(0).getHost(),
                file.sshProfiles.get(0).getPort(), file.sshProfiles.get(0).getUsername(), file.sshProfiles.get(0).getPassword()));
        assertTrue(file.proxyProfiles.get(0).isLocked());
        assertEquals("GET / HTTP/1.1", file.payload.value);
        assertTrue(file.payload.locked);
    }

    @Test
    public void fileOpenedFromAnotherAppIsHandedToTheMainScreen() {
        Uri file = Uri.parse("content://downloads/config.nm");
        ExtensionHandlerActivity handler = Robolectric.buildActivity(ExtensionHandlerActivity.class,
                new Intent(Intent.ACTION_VIEW, file)).setup().get();
        Intent main = shadowOf(handler).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(file.toString(), main.getStringExtra("EXTRA_FILE_PATH"));
        assertTrue(handler.isFinishing());
    }
}
