// Stand-in for dm7 barcodescanner-core's ViewFinderView (me.dm7.barcodescanner is not served):
// a centred square frame, the part of the preview that is decoded, drawn as a plain border.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {
    private final Paint borderPaint = new Paint();
    private Rect framingRect;

    public ViewFinderView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public synchronized Rect getFramingRect() {
        return framingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int side = Math.min(w, h) * 5 / 8;
        synchronized (this) {
            framingRect = side <= 0 ? null : new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFramingRect();
        if (rect != null) canvas.drawRect(rect, borderPaint);
    }
}
