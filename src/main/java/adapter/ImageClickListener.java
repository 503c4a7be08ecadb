package adapter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.evnoren.syna.ui.activity.ImageViewerActivity;

import java.util.WeakHashMap;

/**
 * Opens the viewer for the tapped image, with a shared-element transition when a row exists at
 * that position.
 */
public final class ImageClickListener implements View.OnClickListener {

    public final ImageCursorAdapter.ImageHolder holder;

    public ImageClickListener(ImageCursorAdapter.ImageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull View view) {
        var adapter = holder.getAdapter();
        var listener = adapter.listener;
        var position = holder.c();
        var activity = listener.activity;
        activity.scanner.c();
        var intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("item_pos", position);
        var holder = activity.imageList.F(position);
        f0.e_2.a_2 options = null;
        // With no holder at that position the viewer is launched with null options.
        if (holder != null) {
            var header = holder.a;
            WeakHashMap<View, s0.l0_2> animators = s0.e0_2.a;
            // The same transition name is set on the view and passed to the options; the two must
            // match.
            s0.e0_2.d_2.v(header, "detail:header:image");
            options = new f0.e_2.a_2(
                    f0.e_2.b_2.a(activity, header, "detail:header:image")
            );
        }
        activity.viewerLauncher.a(intent, options);

    }
}
