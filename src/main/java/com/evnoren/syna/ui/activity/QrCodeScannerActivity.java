package com.evnoren.syna.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.Result;

import adapter.ImageCursorAdapter;
import ads.ProjectionColumns;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import util.ToastHelper;

/**
 * Scans a QR code with the camera, or from an image picked in the gallery strip and opened in the
 * viewer, and returns its text as EXTRA_SCAN_RESULT.
 */
public class QrCodeScannerActivity extends ThemedAdActivity implements ZXingScannerView.ResultHandler {
    public ZXingScannerView scanner;
    public RecyclerView imageList;
    public ImageCursorAdapter imageAdapter;
    public String scannerClass;

    /**
     * The viewer returns the image to scan as its data URI.
     */
    public final ActivityResultLauncher<Intent> viewerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null && data.getData() != null) {
                    new ScanAnalyzer(this).analyze(data.getData());
                }
            });

    public static String[] getRequiredPermissions() {
        return getCameraPermissions();
    }

    /**
     * The camera first (callers read the first entry), then the gallery's read permission.
     */
    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * The images of the gallery, newest first; null when the media store cannot be read.
     */
    public static Cursor queryImages(Context context) {
        try {
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    ProjectionColumns.idProjection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner);
        scannerClass = getIntent().getStringExtra("EXTRA_OBJECT_SCANNER_CLASS");
        scanner = findViewById(R.id.qr_scanner_view);
        imageList = findViewById(R.id.qr_gallery);
        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageCursorAdapter();
        imageAdapter.listener = new GalleryCallback(this);
        imageAdapter.cursor = queryImages(this);
        imageList.setAdapter(imageAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.setResultHandler(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanner.startCamera();
        }
    }

    @Override
    public void onPause() {
        scanner.stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Cursor cursor = imageAdapter.cursor;
        imageAdapter.cursor = null;
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

    /**
     * A camera frame's code: returned at once, or the preview goes on when it holds no text.
     */
    @Override
    public void handleResult(Result rawResult) {
        if (handleResult(rawResult.getText())) {
            finish();
        } else {
            scanner.setResultHandler(this);
            scanner.resumeCameraPreview();
        }
    }

    /**
     * Sets the scanned text as the result; false when there is none. The caller finishes.
     */
    public boolean handleResult(String text) {
        if (text == null || TextUtils.isEmpty(text.trim())) return false;
        setResult(RESULT_OK, new Intent().putExtra("EXTRA_SCAN_RESULT", text.trim()));
        return true;
    }

    /**
     * Holds the screen for the gallery strip, whose taps open the viewer.
     */
    public static final class GalleryCallback {
        public final QrCodeScannerActivity activity;

        public GalleryCallback(QrCodeScannerActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Reads every code in one image; QrScanCompleteListener then returns the text or reports that
     * none was found.
     */
    public static final class ScanAnalyzer {
        public final QrCodeScannerActivity activity;

        public ScanAnalyzer(QrCodeScannerActivity activity) {
            this.activity = activity;
        }

        public void analyze(Uri uri) {
            BarcodeScanner scanner = BarcodeScanning.getClient();
            StringBuilder builder = new StringBuilder();
            try {
                InputImage image = InputImage.fromFilePath(activity, uri);
                scanner.process(image)
                        .addOnSuccessListener(new TextAppendSuccessListener(builder))
                        .addOnCompleteListener(new QrScanCompleteListener(this, scanner, builder, activity));
            } catch (Exception e) {
                scanner.close();
                ToastHelper.show(activity, e.getMessage());
            }
        }
    }

    /**
     * Opens the scanner for a result: permissionLauncher asks for the camera first and then starts
     * the scanner; resultLauncher starts it with input at once. QrBarcodeScanner's launcher is this
     * one with that scanner.
     */
    public static class ScanLauncher {
        public final ActivityResultLauncher<Intent> resultLauncher;
        public final ActivityResultLauncher<String[]> permissionLauncher;
        public final Intent input;

        ScanLauncher(ComponentActivity activity, Class<?> scanClass, ActivityResultCallback<ActivityResult> callback) {
            this(activity, QrCodeScannerActivity.class, scanClass, callback);
        }

        ScanLauncher(ComponentActivity activity, Class<?> scanner, Class<?> scanClass, ActivityResultCallback<ActivityResult> callback) {
            // Built in the caller's field initializer, before it has a base context.
            input = new Intent().setClassName(R.class.getPackage().getName(), scanner.getName()).putExtra("EXTRA_OBJECT_SCANNER_CLASS", scanClass.getName());
            resultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
            permissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                if (Boolean.TRUE.equals(result.get(Manifest.permission.CAMERA))) resultLauncher.launch(input);
            });
        }

        public static class Builder {
            public final ComponentActivity activity;
            public final Class<?> scanClass;

            public Builder(ComponentActivity activity, Class<?> scanClass) {
                this.activity = activity;
                this.scanClass = scanClass;
            }

            public ScanLauncher build(ActivityResultCallback<ActivityResult> callback) {
                return new ScanLauncher(activity, scanClass, callback);
            }
        }
    }
}
