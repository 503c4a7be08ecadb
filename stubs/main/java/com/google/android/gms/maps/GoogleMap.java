// Stand-in for Google Maps' GoogleMap (play-services-maps is not served): keeps the camera
// (target, zoom, scroll in pixels) and redraws its MapView; animations end at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private final MapView view;
    public LatLng target = new LatLng(0, 0);
    public float zoom = 2f;
    public float scrollX;
    public float scrollY;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
            scrollX = 0f;
            scrollY = 0f;
        }
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        scrollX += update.scrollX;
        scrollY += update.scrollY;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) view.post(callback::onFinish);
    }
}
