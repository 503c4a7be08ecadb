package app.servers;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnoren.syna.R;

/**
 * Shows a single image from the media store, selected by its "item_id" argument.
 */
public class MediaImageFragment extends Fragment {
    /**
     * Stays 0 when no arguments are given; only -1 makes onStart skip the load.
     */
    public long itemId;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itemId = getArguments().getLong("item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b12, container, false);
        imageView = view.findViewById(R.id.c54);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // -1 means no item. Any other value, including the default 0, is turned into a content URI
        // and loaded.
        if (itemId == -1) return;

        // For example, itemId 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
        Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, itemId);

        // Load the image with Glide, bound to this fragment's lifecycle
        Glide.with(this)
                .asDrawable()
                .load(imageUri)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void onStop() {
        // Clear the Glide request of the image view
        // Cancels the load while stopped; onStart starts it again. imageView must already exist,
        // so this relies on onCreateView having run.
        Glide.with(imageView.getContext()).clear(imageView);
        super.onStop();
    }
}
