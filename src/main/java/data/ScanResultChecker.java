package data;

import android.app.Activity;
import android.content.Intent;

import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.V2RayModel;

import java.net.MalformedURLException;

/**
 * Takes a scanned text for the scanner screen: every non-blank line must be a link of the kind the
 * screen was opened for (ProxyModel, else a profile link); the text then becomes the screen's
 * result.
 */
public final class ScanResultChecker {
    public final Activity activity;
    public final String scannerClass;

    public ScanResultChecker(Activity activity, String scannerClass) {
        this.activity = activity;
        this.scannerClass = scannerClass;
    }

    /**
     * Throws MalformedURLException when the text holds no such link, so scanning goes on.
     */
    public void accept(String text) throws MalformedURLException {
        int links = 0;
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.isEmpty()) continue;
            try {
                if (ProxyModel.class.getName().equals(scannerClass)) {
                    new ProxyModel(trimmed);
                } else {
                    new V2RayModel(trimmed);
                }
            } catch (Exception e) {
                throw new MalformedURLException("Not a link: " + trimmed);
            }
            links++;
        }
        if (links == 0) throw new MalformedURLException("No link");
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_SCAN_RESULT", text.trim()));
    }
}
