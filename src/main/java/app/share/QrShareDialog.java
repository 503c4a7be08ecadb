/*
 * Shows a dialog that shares a ProxyModel or V2RayModel as a text link and a QR code. show builds
 * the views, puts a blank QR code in place and installs the listeners. Each chip selection starts
 * a LinkQrTask on a new single-thread executor, and the task posts its LinkResult through
 * mainHandler to applyResult. latestCallback is shared between the chip listener and applyResult,
 * so only the newest selection's result is displayed. The static helpers encode text into a
 * black-and-white bitmap and can overlay a centred logo on it.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.ChipGroup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.android.material.textfield.TextInputLayout;
import com.evnoren.syna.R;
import com.evnoren.syna.model.ProxyModel;
import com.evnoren.syna.model.V2RayModel;

import java.util.List;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import results.LinkResult;
import util.ToastHelper;

public final class QrShareDialog<T> {

    public final T model;
    /**
     * Bound to the main looper so that worker tasks can hand UI updates back to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ImageView qrImage;
    public TextInputLayout inputLayout;
    public FrameLayout container;
    public Context context;
    /**
     * The request of the latest selection; results of earlier ones are dropped.
     */
    public ResultCallback latestCallback;


    public QrShareDialog(T model) {
        this.model = model;
    }

    public void show(Context context) {
        // A locked model opens no dialog at all.
        if (model instanceof ProxyModel && ((ProxyModel) model).isLocked()) return;
        if (model instanceof V2RayModel && ((V2RayModel) model).isLocked()) return;

        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        View view = LayoutInflater.from(context).inflate(R.layout.b10, null);

        // The views are kept in fields because applyResult updates them later, when a posted
        // result arrives.
        this.context = context;
        final ImageView qrImage = this.qrImage = view.findViewById(R.id.b85);
        final TextInputLayout inputLayout = this.inputLayout = view.findViewById(R.id.f58);
        final ChipGroup chipGroup = view.findViewById(R.id.c48);
        final FrameLayout container = this.container = view.findViewById(R.id.c59);

        container.setBackgroundColor(context.getColor(R.color.d116));
        container.setFocusable(true);
        container.setClickable(true);

        try {
            // A QR code of a single space fills the image until the first result arrives; if
            // encoding fails, the image stays empty.
            qrImage.setImageBitmap(createQrBitmap(512, " "));
        } catch (QrCodeException ignored) {
        }

        inputLayout.setEndIconOnClickListener(new CopyLinkClickListener(inputLayout, context));

        chipGroup.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, List<Integer> list) {
                String remarks = null;
                if (model instanceof ProxyModel) {
                    remarks = ((ProxyModel) model).getRemarks();
                } else if (model instanceof V2RayModel) {
                    remarks = ((V2RayModel) model).getRemarks();
                }
                // The non-short-circuit & still evaluates both sides. Choosing f59 while the
                // remarks are empty is refused with a toast, and the check is moved back to f113.
                if (list.contains(R.id.f59) & TextUtils.isEmpty(remarks)) {
                    ToastHelper.show(context, context.getString(R.string.remarks_required));
                    chipGroup.check(R.id.f113);
                    return;
                }
                container.setVisibility(View.VISIBLE);
                // The new callback is stored before the task starts, so any task still running for
                // an earlier selection no longer matches and its result is dropped.
                ResultCallback callback = latestCallback = new ResultCallback(this);
                // A new executor is made for each selection; shutdown lets the queued task finish
                // and then lets its thread end.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                try {
                    // The QR size is taken from the image view's current height, so the code
                    // matches the view.
                    executorService.execute(new LinkQrTask(
                            QrShareDialog.this,
                            list.contains(R.id.f59),
                            context,
                            qrImage.getHeight(),
                            callback
                    ));
                } finally {
                    executorService.shutdown();
                }
            }
        });

        // On show, ShowListener checks f113, and that check starts the first generation through
        // the chip listener above.
        dialog.setOnShowListener(new ShowListener(
                container, chipGroup
        ));

        dialog.setOnDismissListener(new DismissListener(
                chipGroup, inputLayout, dialog
        ));
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Shows a task's result in the dialog: the code, the link in the field, or the error, when it
     * answers the latest selection.
     */
    public void applyResult(ResultCallback callback, LinkResult result) {
        // This is an identity comparison. A stale result is ignored, so the container stays
        // visible until the newest task reports.
        if (callback != latestCallback) return;
        if (result.qrBitmap != null) qrImage.setImageBitmap(result.qrBitmap);
        if (result.link != null) inputLayout.getEditText().setText(result.link);
        if (result.error != null) ToastHelper.show(context, result.error.getMessage());
        // Hides the container once the current task has reported, whether it succeeded or failed.
        container.setVisibility(View.GONE);
    }

    public static Bitmap createQrBitmap(int size, String content) throws QrCodeException {
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        // Error-correction level H tolerates the most damage, which keeps the code readable under
        // the centred logo; a margin of 1 leaves a one-module border.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix bitMatrix;
        try {
            // The returned matrix can be larger than the requested size when the content needs
            // more modules, so width and height are read back from it.
            bitMatrix = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new QrCodeException("QR Code error: " + e.getMessage(), e);
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Each module set in the matrix becomes black, and every other pixel becomes
                // white.
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    public static Bitmap createQrBitmapWithLogo(Context context, int size, String content) throws QrCodeException {
        Bitmap qrBitmap = createQrBitmap(size, content);
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.d);

        // If the logo resource cannot be decoded, the plain code is returned.
        if (logoBitmap == null) {
            return qrBitmap;
        }

        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();

        // Example: a code 500 pixels wide gives a 150-pixel logo, drawn from 175 to 325 on each
        // axis.
        int logoSize = (int) (qrWidth * 0.3f); // Logo size 30% of QR code width
        Bitmap scaledLogoBitmap = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, true);

        float centerX = qrWidth / 2f;
        float centerY = qrHeight / 2f;
        float logoX = centerX - logoSize / 2f;
        float logoY = centerY - logoSize / 2f;

        // Calculate the background rectangle, centered on the QR code
        float borderOffset = logoSize / 3.5f;
        // borderOffset is half the side of the white square. For a 150-pixel logo it is about
        // 42.9, so the square is about 86 pixels wide, smaller than the logo that is drawn over
        // it.
        RectF borderRect = new RectF(
                centerX - borderOffset,
                centerY - borderOffset,
                centerX + borderOffset,
                centerY + borderOffset
        );

        // The drawing happens on a mutable ARGB_8888 copy, and that copy is what gets returned.
        Bitmap mutableQrBitmap = qrBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableQrBitmap);

        // Draw the white background for the logo (with square corners)
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(borderRect, 0, 0, backgroundPaint); // Square corners

        // Draw the logo on top of the background
        canvas.drawBitmap(scaledLogoBitmap, logoX, logoY, null);

        // Clean up the logo bitmaps
        scaledLogoBitmap.recycle();
        logoBitmap.recycle();

        // Return the final combined bitmap
        return mutableQrBitmap;
    }
}
