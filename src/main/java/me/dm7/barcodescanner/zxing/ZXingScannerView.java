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
 * to the result handler E.
 */
public class ZXingScannerView extends BarcodeScannerView {
    /**
     * Default formats, used whenever D is null.
     */
    public static final ArrayList<BarcodeFormat> F = new ArrayList<>();

    static {
        F.add(BarcodeFormat.AZTEC);
        F.add(BarcodeFormat.CODABAR);
        F.add(BarcodeFormat.CODE_39);
        F.add(BarcodeFormat.CODE_93);
        F.add(BarcodeFormat.CODE_128);
        F.add(BarcodeFormat.DATA_MATRIX);
        F.add(BarcodeFormat.EAN_8);
        F.add(BarcodeFormat.EAN_13);
        F.add(BarcodeFormat.ITF);
        F.add(BarcodeFormat.MAXICODE);
        F.add(BarcodeFormat.PDF_417);
        F.add(BarcodeFormat.QR_CODE);
        F.add(BarcodeFormat.RSS_14);
        F.add(BarcodeFormat.RSS_EXPANDED);
        F.add(BarcodeFormat.UPC_A);
        F.add(BarcodeFormat.UPC_E);
        F.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    public MultiFormatReader C;
    public List<BarcodeFormat> D;
    public ResultHandler E;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b();
    }

    // Crops the frame to the framing rect, scaled once to the frame size and cached in l.
    public final PlanarYUVLuminanceSource a(byte[] data, int width, int height) {
        Rect rect;
        synchronized (this) {
            // Once l is set, later frames reuse it without rescaling, even if their size changes.
            if (mFramingRectInPreview == null) {
                Rect framingRect = mViewFinderView.getFramingRect();
                int previewFrameWidth = mViewFinderView.getWidth();
                int previewFrameHeight = mViewFinderView.getHeight();
                // A null rect makes this return null, so no decode is tried and the next one-shot
                // frame is requested.
                if (framingRect == null || previewFrameWidth == 0 || previewFrameHeight == 0) {
                    rect = null;
                } else {
                    Rect rect2 = new Rect(framingRect);
                    // Scaling only shrinks: a frame larger than the view keeps view coordinates.
                    // For example, left 200 in a 1080-wide view with a 720-wide frame becomes
                    // 200*720/1080 = 133.
                    if (width < previewFrameWidth) {
                        rect2.left = (rect2.left * width) / previewFrameWidth;
                        rect2.right = (rect2.right * width) / previewFrameWidth;
                    }
                    if (height < previewFrameHeight) {
                        rect2.top = (rect2.top * height) / previewFrameHeight;
                        rect2.bottom = (rect2.bottom * height) / previewFrameHeight;
                    }
                    mFramingRectInPreview = rect2;
                }
            }
            rect = mFramingRectInPreview;
        }

        if (rect == null) {
            return null;
        }

        PlanarYUVLuminanceSource source = null;

        // A construction failure is swallowed and treated like a missing rect.
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
        }

        return source;
    }

    /**
     * Rebuilds C with hints taken from getFormats(). The constructor and setFormats both call it,
     * so a format change applies to the next frame.
     */
    public final void b() {
        EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        C = new MultiFormatReader();
        C.setHints(hints);
    }

    public Collection<BarcodeFormat> getFormats() {
        if (D == null) {
            return F;
        }
        return D;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // With no handler the frame is dropped, and no new callback is requested here.
        if (E == null) {
            return;
        }

        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            int width = size.width;
            int height = size.height;

            if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // For a quarter-turn rotation, width and height are swapped so the crop uses the
                // rotated size.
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
                        // Only the first frameWidth*frameHeight bytes are moved; the rest of the
                        // new array stays zero. With frameWidth 4 and frameHeight 2, pixel (x 0, y
                        // 0) lands at index 0*2 + 2 - 0 - 1 = 1. A count of 3 runs the loop three
                        // times.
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

            PlanarYUVLuminanceSource source = a(data, width, height);
            Result rawResult = null;

            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = C.decodeWithState(bitmap);
                } catch (ReaderException | NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                    // treated as no result
                } finally {
                    C.reset();
                }

                // retry inverted
                if (rawResult == null) {
                    InvertedLuminanceSource invertedSource = new InvertedLuminanceSource(source);
                    bitmap = new BinaryBitmap(new HybridBinarizer(invertedSource));
                    try {
                        rawResult = C.decodeWithState(bitmap);
                    } catch (NotFoundException ignored) {
                        // failed again.
                    } finally {
                        C.reset();
                    }
                }
            }

            if (rawResult != null) {
                final Result finalRawResult = rawResult;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // E is cleared before anything else, so a second posted result finds no
                        // handler and does nothing.
                        ResultHandler tmpResultHandler = E;
                        E = null;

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
                // Another frame is requested only when nothing was decoded.
                camera.setOneShotPreviewCallback(this);
            }
        } catch (RuntimeException e) {
            // On this path the callback is not re-registered.
            Log.e("ZXingScannerView", e.toString(), e);
        }
    }

    /**
     * Passing null makes every later frame be dropped at the E check.
     */
    public void setResultHandler(ResultHandler resultHandler) {
        E = resultHandler;
    }

    /**
     * Passing null restores the default list F.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        D = formats;
        b();
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }
}
