// Stand-in for dm7 barcodescanner-core's CameraPreview (me.dm7.barcodescanner is not served): the
// camera device's preview surface; each start asks the camera for one preview frame.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final int displayOrientation;
    private boolean surfaceReady;

    public CameraPreview(Context context, Camera camera, int displayOrientation, Camera.PreviewCallback previewCallback) {
        super(context);
        this.camera = camera;
        this.displayOrientation = displayOrientation;
        this.previewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    public void showCameraPreview() {
        if (!surfaceReady) return;
        try {
            camera.setPreviewDisplay(getHolder());
            camera.setDisplayOrientation(displayOrientation);
            camera.startPreview();
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (Exception ignored) {
            // the camera went away; the preview stays blank
        }
    }

    public void stopCameraPreview() {
        try {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        showCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        stopCameraPreview();
        showCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCameraPreview();
    }
}
