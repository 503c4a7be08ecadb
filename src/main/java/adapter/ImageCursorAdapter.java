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

import com.evnoren.syna.R;
import com.evnoren.syna.ui.activity.QrCodeScannerActivity;
import ads.ProjectionColumns;

/**
 * Shows image thumbnails from a MediaStore cursor; a null cursor gives an empty list.
 */
public final class ImageCursorAdapter extends RecyclerView.e_2 {

    public QrCodeScannerActivity.GalleryCallback listener;
    public Cursor cursor;

    @Override
    public int g() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int i(int position) {
        // Returns the position itself, so no two positions share this value.
        return position;
    }

    @Override
    public void m(RecyclerView.b0_2 holder, int position) {
        var vh = (ImageHolder) holder;
        var cursor = this.cursor;
        // -1 marks a row whose id could not be read; such a row gets no image load and no click
        // listener.
        long _id = -1L;
        if (cursor != null) {
            try {
                // Failures here, for example from a closed cursor, are swallowed and leave the id
                // at -1.
                cursor.moveToPosition(position);
                _id = cursor.getLong(cursor.getColumnIndex(ProjectionColumns.idProjection[0]));
            } catch (Exception exc) {
                // ignore
            }
        }
        if (_id != -1L) {
            var icon = vh.thumbnail;
            try {
                var uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
                ((com.bumptech.glide.m_2) ((com.bumptech.glide.m_2) com.bumptech.glide.c_2.d(icon.getContext()).o(uri).w())
                        .f(x3.j_2.a)).F(icon);
                // No click listener without a gallery callback, since the click reads the
                // callback's activity.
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
    public RecyclerView.b0_2 n(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.u13, parent, false));
    }

    @Override
    public void p(@NonNull RecyclerView.b0_2 holder) {
        // A recycled thumbnail drops its pending load and click listener; errors here are ignored.
        var vh = (ImageHolder) holder;
        try {
            View icon = vh.thumbnail;
            com.bumptech.glide.c_2.d(icon.getContext()).l(new com.bumptech.glide.n_2.b_2(icon));
            icon.setOnClickListener(null);
        } catch (Exception exc) {
            // ignore
        }
    }

    public final class ImageHolder extends RecyclerView.b0_2 {

        public final ImageView thumbnail;

        public ImageHolder(@NonNull View v) {
            super(v);
            thumbnail = v.findViewById(R.id.a53);
        }

        final ImageCursorAdapter getAdapter() {
            return ImageCursorAdapter.this;
        }
    }

}
