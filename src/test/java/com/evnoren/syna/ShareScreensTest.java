package com.evnoren.syna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evnoren.syna.data.MainJSON;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.SshModel;
import com.evnoren.syna.ui.activity.QrBarcodeScanner;
import com.evnoren.syna.ui.activity.SaveActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.share.QrShareDialog;

/**
 * The rules under the share jobs: the camera scanner skips codes that hold no link of the asked
 * kind, and the export's proxy lock list needs a locked proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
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
    public void exportLocksTheTickedProxiesAndNeedsOne() throws Exception {
        MainJSON.ConfigResult config = new MainJSON.ConfigResult();
        SshModel ssh = new SshModel();
        ssh.setHost("ssh.example.org");
        ssh.setPort("22");
        config.sshProfiles = new ArrayList<>(Arrays.asList(ssh));
        config.proxyProfiles = new ArrayList<>(Arrays.asList(new ProxyModel("http://10.0.0.1:8080")));
        Intent intent = new Intent(app, SaveActivity.class).putExtra("config", new Gson().toJson(config));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        save.proxyCheckBox.performClick();
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("no proxy locked yet", lock.isShowing());
        save.profileAdapter.activeProxies.get(0).setLocked(true);
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(lock.isShowing());
        save.nameEditText.setText("exported");
        shadowOf(save).clickMenuItem(R.id.a15);
        MainJSON.ConfigResult file = new MainJSON(app, "content://media/external/downloads/1").parse();
        assertTrue(file.proxyProfiles.get(0).isLocked());
        assertEquals(app.getString(R.string.remark) + " 1", file.proxyProfiles.get(0).getRemarks());
    }
}
