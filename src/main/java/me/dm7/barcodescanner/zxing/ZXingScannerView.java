/*
 * Decodes barcodes from camera preview frames and passes the first result to a ResultHandler on
 * the main thread. Each frame arrives through onPreviewFrame. In portrait with a rotation count of
 * 1 or 3, the frame's luminance bytes are rotated and its dimensions swapped. buildLuminanceSource
 * then crops the frame to the viewfinder's framing rect, which is scaled and cached once. A decode
 * is tried on the crop and then on its inverted copy, and the reader is reset after each attempt.
 * A success clears mResultHandler, stops the preview and delivers the result. A miss registers a
 * one-shot callback for the next frame, and setFormats rebuilds the reader with new hints.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.InvertedLuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.DisplayUtils;

/**
 * Decodes camera preview frames for the formats in getFormats() and hands the first decoded text
 * to the result handler mResultHandler.
 */
public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Default formats, used whenever mFormats is null.
     */
    public static final ArrayList<BarcodeFormat> ALL_FORMATS = new ArrayList<>();

    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    /**
     * Replaced whole by initMultiFormatReader, so hint changes never mutate a reader that is in
     * use.
     */
    public MultiFormatReader mMultiFormatReader;
    public List<BarcodeFormat> mFormats;
    /**
     * Cleared when the first result is delivered, so it must be set again to scan another code.
     */
    public ResultHandler mResultHandler;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMultiFormatReader();
    }

    // Crops the frame to the framing rect, scaled once to the frame size and cached in mFramingRectInPreview.
    public final PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect;
        synchronized (this) {
            // Once mFramingRectInPreview is set, later frames reuse it without rescaling, even if their size changes.
            if (mFramingRectInPreview == null) {
                Rect framingRect = mViewFinderView.getFramingRect();
                int previewFrameWidth = mViewFinderView.getWidth();
                int previewFrameHeight = mViewFinderView.getHeight();
                // The view reports 0 width or height before layout. Nothing is cached in that
                // case, so later frames try the scaling again.
                if (framingRect == null || previewFrameWidth == 0 || previewFrameHeight == 0) {
                    rect = null;
                } else {
                    Rect scaledRect = new Rect(framingRect);
                    // Scaling applies only when the frame is smaller than the view. For example, a
                    // left edge of 200 in a 1080-wide view with a 720-wide frame becomes
                    // 200*720/1080 = 133.
                    if (width < previewFrameWidth) {
                        scaledRect.left = (scaledRect.left * width) / previewFrameWidth;
                        scaledRect.right = (scaledRect.right * width) / previewFrameWidth;
                    }
                    if (height < previewFrameHeight) {
                        scaledRect.top = (scaledRect.top * height) / previewFrameHeight;
                        scaledRect.bottom = (scaledRect.bottom * height) / previewFrameHeight;
                    }
                    mFramingRectInPreview = scaledRect;
                }
            }
            rect = mFramingRectInPreview;
        }

        if (rect == null) {
            return null;
        }

        PlanarYUVLuminanceSource source = null;

        try {
            // A crop that extends past the frame makes the constructor throw. The exception is
            // swallowed and null is returned, so the frame is skipped.
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
        }

        return source;
    }

    /**
     * Rebuilds mMultiFormatReader with hints taken from getFormats(). The constructor and setFormats both call it,
     * so a format change applies to the next frame.
     */
    public final void initMultiFormatReader() {
        EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        mMultiFormatReader = new MultiFormatReader();
        mMultiFormatReader.setHints(hints);
    }

    public Collection<BarcodeFormat> getFormats() {
        if (mFormats == null) {
            return ALL_FORMATS;
        }
        return mFormats;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // The frame is dropped here without registering another callback.
        if (mResultHandler == null) {
            return;
        }

        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;

            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // A frame of 1280x720 is described as 720x1280 to buildLuminanceSource, matching
                // the rotated data.
                if (rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    //noinspection SuspiciousNameCombination
                    width = height;
                    height = tmp;
                }
                Camera.Size previewSize = camera.getParameters().getPreviewSize();
                int frameWidth = previewSize.width;
                int frameHeight = previewSize.height;
                int rotations = getRotationCount();
                if (rotations == 1 || rotations == 3) {
                    // rotate the frame 90 degrees clockwise per step
                    for (int step = 0; step < rotations; step++) {
                        // Only the first frameWidth*frameHeight bytes, the Y plane, are copied.
                        // The rest of the copy stays zero, and the luminance source never reads
                        // it.
                        byte[] rotated = new byte[data.length];
                        for (int y = 0; y < frameHeight; y++) {
                            for (int x = 0; x < frameWidth; x++) {
                                rotated[x * frameHeight + frameHeight - y - 1] = data[y * frameWidth + x];
                            }
                        }
                        data = rotated;
                        int tmp = frameHeight;
                        frameHeight = frameWidth;
                        frameWidth = tmp;
                    }
                }
            }

            PlanarYUVLuminanceSource source = buildLuminanceSource(data, width, height);
            Result rawResult = null;

            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // Uses the POSSIBLE_FORMATS hint set in initMultiFormatReader.
                    rawResult = mMultiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                    // treated as no result
                } finally {
                    // Reset runs even after a failure, so the inverted retry and later frames
                    // start without state left from this attempt.
                    mMultiFormatReader.reset();
                }

                // retry inverted
                if (rawResult == null) {
                    // The inverted copy lets light-on-dark codes decode.
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
                    bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = mMultiFormatReader.decodeWithState(bitmap);
                    } catch (NotFoundException ignored) {
                        // failed again.
                    } finally {
                        mMultiFormatReader.reset();
                    }
                }
            }

            if (rawResult != null) {
                final Result finalRawResult = rawResult;
                // Decoding runs in the preview callback, so the result is moved to the main looper
                // before any handler sees it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // mResultHandler is cleared before anything else, so a second posted result finds no
                        // handler and does nothing.
                        ResultHandler tmpResultHandler = mResultHandler;
                        mResultHandler = null;

                        CameraPreview listener = mPreview;
                        if (listener != null) {
                            listener.stopCameraPreview();
                        }
                        if (tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // Asks the camera for one more frame. Without this call, scanning would stop after
                // a miss.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            // The frame is abandoned after the log.
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Passing null makes every later frame be dropped at the mResultHandler check.
     */
    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /**
     * Passing null restores the default list ALL_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        mFormats = formats;
        initMultiFormatReader();
    }

    /**
     * handleResult is always called on the main thread, after the camera preview has been stopped.
     */
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }
}
