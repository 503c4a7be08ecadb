package com.evnoren.syna.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.evnoren.syna.R;
import com.google.zxing.Result;

import java.net.MalformedURLException;

import data.ScanResultChecker;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import util.ToastHelper;

/**
 * Camera scanner on ZXingScannerView: the first code that holds a link of the asked kind is
 * returned as EXTRA_SCAN_RESULT; other codes are skipped and the preview goes on.
 */
public class QrBarcodeScanner extends ThemedAdActivity implements ZXingScannerView.ResultHandler {
    public ScanResultChecker checker;
    public ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this, null);
        setContentView(scannerView);
        checker = new ScanResultChecker(this, getIntent().getStringExtra("EXTRA_OBJECT_SCANNER_CLASS"));
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        scannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void handleResult(Result rawResult) {
        String text = rawResult.getText();
        try {
            if (checker != null) {
                checker.accept(text);
                ToastHelper.show(this, 0, getString(R.string.success_import_config_def));
                finish();
            }
        } catch (MalformedURLException e) {
            // give the view its handler back and resume the camera preview
            // Restoring the handler lets the next frame be handled. Any other exception
            // closes the scanner instead.
            scannerView.setResultHandler(this);
            scannerView.resumeCameraPreview();
        } catch (Exception e) {
            ToastHelper.show(this, 2, getString(R.string.fail_parsing_config));
            finish();
        }
    }

    /**
     * Opens this scanner for a result (see QrCodeScannerActivity.ScanLauncher): launcher starts it
     * with input at once; requestLauncher asks for the camera first and then starts it.
     */
    public static final class ScanLauncher extends QrCodeScannerActivity.ScanLauncher {
        public final ActivityResultLauncher<Intent> launcher;
        public final ActivityResultLauncher<String[]> requestLauncher;

        ScanLauncher(ComponentActivity activity, Class<?> scanClass, ActivityResultCallback<ActivityResult> callback) {
            super(activity, QrBarcodeScanner.class, scanClass, callback);
            launcher = resultLauncher;
            requestLauncher = permissionLauncher;
        }

        public static final class Builder extends QrCodeScannerActivity.ScanLauncher.Builder {
            public Builder(ComponentActivity activity, Class<?> scanClass) {
                super(activity, scanClass);
            }

            @Override
            public ScanLauncher build(ActivityResultCallback<ActivityResult> callback) {
                return new ScanLauncher(activity, scanClass, callback);
            }
        }
    }
}
