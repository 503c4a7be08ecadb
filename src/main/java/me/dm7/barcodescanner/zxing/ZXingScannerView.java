package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.QrBarcodeScanner;

import data.ConfigAdapter;

import fc.c_2;
import fc.e_2;
import fc.i_2;
import fc.j_2;
import fc.k_2;
import fc.m_2;
import fc.n_2;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import util.ToastHelper;

import xe.a_2;
import xe.d_2;
import xe.g_2;

/**
 * Decodes camera preview frames for the formats in getFormats() and hands the first decoded text
 * to the result handler E.
 */
public class ZXingScannerView extends a_2 {
    /**
     * Default formats, used whenever D is null.
     */
    public static final ArrayList<fc.a_2> F = new ArrayList<>();

    static {
        F.add(fc.a_2.AZTEC);
        F.add(fc.a_2.CODABAR);
        F.add(fc.a_2.CODE_39);
        F.add(fc.a_2.CODE_93);
        F.add(fc.a_2.CODE_128);
        F.add(fc.a_2.DATA_MATRIX);
        F.add(fc.a_2.EAN_8);
        F.add(fc.a_2.EAN_13);
        F.add(fc.a_2.ITF);
        F.add(fc.a_2.MAXICODE);
        F.add(fc.a_2.PDF_417);
        F.add(fc.a_2.QR_CODE);
        F.add(fc.a_2.RSS_14);
        F.add(fc.a_2.RSS_EXPANDED);
        F.add(fc.a_2.UPC_A);
        F.add(fc.a_2.UPC_E);
        F.add(fc.a_2.UPC_EAN_EXTENSION);
    }

    public i_2 C;
    public List<fc.a_2> D;
    public b_2 E;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b();
    }

    // Crops the frame to the framing rect, scaled once to the frame size and cached in l.
    public final k_2 a(byte[] data, int width, int height) {
        Rect rect;
        synchronized (this) {
            // Once l is set, later frames reuse it without rescaling, even if their size changes.
            if (l == null) {
                Rect framingRect = k.getFramingRect();
                int previewFrameWidth = k.getWidth();
                int previewFrameHeight = k.getHeight();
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
                    l = rect2;
                }
            }
            rect = l;
        }

        if (rect == null) {
            return null;
        }

        k_2 source = null;

        // A construction failure is swallowed and treated like a missing rect.
        try {
            source = new k_2(data, width, height, rect.left, rect.top, rect.width(), rect.height());
        } catch (Exception e) {
        }

        return source;
    }

    /**
     * Rebuilds C with hints taken from getFormats(). The constructor and setFormats both call it,
     * so a format change applies to the next frame.
     */
    public final void b() {
        EnumMap<e_2, Object> hints = new EnumMap<>(e_2.class);
        hints.put(e_2.POSSIBLE_FORMATS, getFormats());
        C = new i_2();
        C.d(hints);
    }

    public Collection<fc.a_2> getFormats() {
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

            if (g_2.a(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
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

            k_2 source = a(data, width, height);
            n_2 rawResult = null;

            if (source != null) {
                c_2 bitmap = new c_2(new jc.g_2(source));
                try {
                    // set up the readers if no hints were applied yet
                    if (C.b == null) {
                        C.d(null);
                    }
                    rawResult = C.b(bitmap);
                } catch (m_2 | NullPointerException | ArrayIndexOutOfBoundsException ignored) {
                    // treated as no result
                } finally {
                    C.c();
                }

                // retry inverted
                if (rawResult == null) {
                    fc.g_2 invertedSource = new fc.g_2(source);
                    bitmap = new c_2(new jc.g_2(invertedSource));
                    try {
                        if (C.b == null) {
                            C.d(null);
                        }
                        rawResult = C.b(bitmap);
                    } catch (j_2 ignored) {
                        // failed again.
                    } finally {
                        C.c();
                    }
                }
            }

            if (rawResult != null) {
                final n_2 finalRawResult = rawResult;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // E is cleared before anything else, so a second posted result finds no
                        // handler and does nothing.
                        b_2 tmpResultHandler = E;
                        E = null;

                        d_2 listener = j;
                        if (listener != null) {
                            listener.f();
                        }
                        if (tmpResultHandler != null) {
                            // The handler must be a QrBarcodeScanner. This cast sits outside the
                            // try, so any other type would throw on the main thread.
                            QrBarcodeScanner scanner = (QrBarcodeScanner) tmpResultHandler;
                            String text = finalRawResult.a;
                            try {
                                RecyclerView.e_2 adapter = scanner.adapter;
                                if (adapter != null) {
                                    ((ConfigAdapter) adapter).importConfig(text);
                                    ToastHelper.show(scanner, 0, scanner.getString(R.string.success_import_config_def));
                                    scanner.finish();
                                }
                            } catch (MalformedURLException e) {
                                // give the view its handler back and resume the camera handler
                                ZXingScannerView scannerView = scanner.scannerView;
                                // Restoring E lets the next frame be handled. Any other exception
                                // closes the scanner instead.
                                scannerView.E = scanner;
                                d_2 cameraHandler = scannerView.j;
                                if (cameraHandler != null) {
                                    cameraHandler.e();
                                }
                            } catch (Exception e) {
                                ToastHelper.show(scanner, 2, scanner.getString(R.string.fail_parsing_config));
                                scanner.finish();
                            }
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
    public void setResultHandler(b_2 resultHandler) {
        E = resultHandler;
    }

    /**
     * Passing null restores the default list F.
     */
    public void setFormats(List<fc.a_2> formats) {
        D = formats;
        b();
    }

    public interface b_2 {}
}
