package com.evnoren.syna.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evnoren.syna.MainActivity;

/**
 * Opens a config file from another app: hands its URI on to MainActivity as EXTRA_FILE_PATH,
 * where the servers page imports it.
 */
public class ExtensionHandlerActivity extends ThemedAdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("EXTRA_FILE_PATH", data.toString());
            // The data and the grant flag pass this screen's read access on to MainActivity.
            main.setData(data);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(main);
        }
        finish();
    }
}
