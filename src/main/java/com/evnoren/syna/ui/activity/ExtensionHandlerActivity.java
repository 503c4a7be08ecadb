package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens a config file from another app: hands its URI on as EXTRA_FILE_PATH to the start (the
 * licence check), which passes it to MainActivity, where the servers page imports it.
 */
public class ExtensionHandlerActivity extends ThemedAdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            Intent start = new Intent(this, SplashScreenActivity.class);
            start.putExtra("EXTRA_FILE_PATH", data.toString());
            // The data and the grant flag pass this screen's read access on to the app's task.
            start.setData(data);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(start);
        }
        finish();
    }
}
