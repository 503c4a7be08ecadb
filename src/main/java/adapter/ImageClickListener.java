/*
 * Opens ImageViewerActivity for a tapped gallery thumbnail. It stops the scanner's camera, passes
 * the holder's current adapter position as the "item_pos" extra and launches through the
 * activity's viewerLauncher. When that row is laid out, the launch uses a shared-element
 * transition from it.
 */
package adapter;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.evnoren.syna.ui.activity.ImageViewerActivity;

public final class ImageClickListener implements View.OnClickListener {

    public final ImageCursorAdapter.ImageHolder holder;

    public ImageClickListener(ImageCursorAdapter.ImageHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull View view) {
        var adapter = holder.getAdapter();
        var listener = adapter.listener;
        var position = holder.getAdapterPosition();
        var activity = listener.activity;
        activity.scanner.stopCamera();
        var intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("item_pos", position);
        // Null when the item is not laid out; options then stay null and the viewer opens without
        // the transition.
        var shownHolder = activity.imageList.findViewHolderForAdapterPosition(position);
        ActivityOptionsCompat options = null;
        if (shownHolder != null) {
            var header = shownHolder.itemView;
            ViewCompat.setTransitionName(header, "detail:header:image");
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, header, "detail:header:image");
        }
        activity.viewerLauncher.launch(intent, options);

    }
}
