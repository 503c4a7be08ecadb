/*
 * Shows one thumbnail per row of `cursor`, loading each image with Glide from the MediaStore
 * external images URI built from that row's id. `cursor` and `listener` are public and set from
 * outside. With no cursor the list is empty, and taps are wired to ImageClickListener only while
 * `listener` is set.
 */
package adapter;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.QrCodeScannerActivity;
import ads.ProjectionColumns;

public final class ImageCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public QrCodeScannerActivity.GalleryCallback listener;
    public Cursor cursor;

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        var vh = (ImageHolder) holder;
        var cursor = this.cursor;
        // -1 marks a row that could not be read. If moving the cursor or reading the column
        // throws, the error is ignored and the holder gets no new load and no click listener.
        long id = -1L;
        if (cursor != null) {
            try {
                cursor.moveToPosition(position);
                id = cursor.getLong(cursor.getColumnIndex(ProjectionColumns.idProjection[0]));
            } catch (Exception exc) {
                // ignore
            }
        }
        if (id != -1L) {
            var icon = vh.thumbnail;
            try {
                // The row id is appended as the last path segment of EXTERNAL_CONTENT_URI.
                var uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                Glide.with(icon.getContext()).load(uri).fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);
                if (vh.getAdapter().listener != null) {
                    icon.setOnClickListener(new ImageClickListener(vh));
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.u13, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        var vh = (ImageHolder) holder;
        try {
            View icon = vh.thumbnail;
            // Cancels the pending load and drops the click listener; any exception here is
            // ignored.
            Glide.with(icon.getContext()).clear(icon);
            icon.setOnClickListener(null);
        } catch (Exception exc) {
            // ignore
        }
    }

    public final class ImageHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public ImageHolder(@NonNull View v) {
            super(v);
            thumbnail = v.findViewById(R.id.a53);
        }

        /**
         * Lets ImageClickListener reach the adapter's `listener` from a holder.
         */
        final ImageCursorAdapter getAdapter() {
            return ImageCursorAdapter.this;
        }
    }

}
