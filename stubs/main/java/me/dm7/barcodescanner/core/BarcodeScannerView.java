// Stand-in for dm7 barcodescanner-core's BarcodeScannerView (me.dm7.barcodescanner is not
// served): opens the back camera, shows its preview under a view finder and hands preview frames
// to the subclass (onPreviewFrame), which decodes them.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BarcodeScannerView extends FrameLayout implements Camera.PreviewCallback {
    protected Camera mCamera;
    protected CameraPreview mPreview;
    protected IViewFinder mViewFinderView;
    protected Rect mFramingRectInPreview;

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewFinderView viewFinder = new ViewFinderView(context);
        mViewFinderView = viewFinder;
        addView(viewFinder);
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        // no back camera: the view finder stays over an empty preview
        if (mCamera == null) return;
        mPreview = new CameraPreview(getContext(), mCamera, getRotationCount() * 90, this);
        addView(mPreview, 0);
    }

    public void stopCamera() {
        if (mCamera == null) return;
        mPreview.stopCameraPreview();
        removeView(mPreview);
        mCamera.release();
        mCamera = null;
        mPreview = null;
    }

    public void resumeCameraPreview() {
        if (mPreview != null) mPreview.showCameraPreview();
    }

    /**
     * Quarter turns from the camera sensor to the screen, for the back camera.
     */
    public int getRotationCount() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(0, info);
        } catch (RuntimeException e) {
            return 0;
        }
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        return ((info.orientation - degrees + 360) % 360) / 90;
    }
}
