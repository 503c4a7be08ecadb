/*
 * Dialog button handler that opens the system date and time settings from the servers fragment,
 * then dismisses the dialog.
 */
package app.servers;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class DateSettingsClickListener implements DialogInterface.OnClickListener {
    public final ServersFragment fragment;
    public DateSettingsClickListener(ServersFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        fragment.startActivity(intent);
        dialog.dismiss();
    }
}
