// Stand-in for Google Maps' MapView (play-services-maps is not served): a plain view that shows
// the camera target of its GoogleMap as text.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(170, 211, 223));
        paint.setColor(Color.rgb(33, 33, 33));
        paint.setTextSize(36f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the camera target and zoom are drawn as text, where Google's MapView renders map
        // tiles.
        canvas.drawText(String.format(java.util.Locale.ROOT, "%.4f, %.4f  zoom %.0f", map.target.latitude,
                map.target.longitude, map.zoom), getWidth() / 2f - map.scrollX, getHeight() / 2f - map.scrollY, paint);
    }
}
