/*
 * Once a camera animation finishes, scrolls the map vertically by half of the root layout's height
 * minus the bottom panel's y; root 2000 and panel y 1400 give 300 pixels. Cancelling does nothing.
 */
package com.evnoren.syna.ui.activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public final class MapCameraCallback implements GoogleMap.CancelableCallback {
    public final WmipActivity activity;

    public MapCameraCallback(WmipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onFinish() {
        this.activity.googleMap.animateCamera(CameraUpdateFactory.scrollBy(0.0f, (int) (this.activity.rootLayout.getHeight() - this.activity.bottomPanel.getY()) / 2.0f));
    }
}
