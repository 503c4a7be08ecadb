/*
 * Dialog button handler that opens the system VPN settings screen from the stored activity; it
 * ignores the button index and does not dismiss the dialog.
 */
package app.vpn;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class OpenVpnSettingsListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public OpenVpnSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent("android.settings.VPN_SETTINGS"));
    }
}
