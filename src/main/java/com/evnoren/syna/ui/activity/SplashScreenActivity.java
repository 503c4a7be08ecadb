/*
 * Acts as the launcher entry point: after passing AppChecker.isValid and, on API 31+, installing
 * the system splash screen, it starts MainActivity with any EXTRA_FILE_PATH extra and finishes
 * itself.
 */
package com.evnoren.syna.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.evnoren.syna.MainActivity;

import np.AppChecker;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends BaseActivity { 

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // A failed check ends the process before the splash screen or super.onCreate runs.
        if (!AppChecker.isValid(this)) {
            System.exit(0);
            finish();
            return;
        }

        // Install the system splash screen on Android 12 and newer
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 31) {
            SplashScreen.installSplashScreen(this);
        }
        super.onCreate(savedInstanceState);
        
        // Only the file-path extra is copied across; any other extras on the launching intent are
        // dropped.
        Intent mainIntent = new Intent(this, MainActivity.class);
        if (getIntent() != null && getIntent().hasExtra("EXTRA_FILE_PATH")){
        	mainIntent.putExtra("EXTRA_FILE_PATH", getIntent().getStringExtra("EXTRA_FILE_PATH"));
        }
        startActivity(mainIntent);
        
		finish();
    }
}
