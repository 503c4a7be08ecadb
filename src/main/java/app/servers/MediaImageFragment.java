package app.servers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.z_2;

import com.bumptech.glide.manager.n_2;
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
        imageView = view.findViewById(R.id_2.c54);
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

        // Load the image with Glide, bound to this fragment's lifecycle when on the main thread
        Context context = getContext();
        aa.b_2.g(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        n_2 retriever = com.bumptech.glide.c_2.a(context).p;
        aa.b_2.g(getContext(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
        com.bumptech.glide.n_2 requestManager;
        // Off the main thread the request uses the application context, so it is not stopped with
        // this fragment.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            requestManager = retriever.b(getContext().getApplicationContext());
        } else {
            if (getActivity() != null) {
                retriever.n.a(getActivity());
            }
            z_2 childFragmentManager = getChildFragmentManager();
            Context fragmentContext = getContext();
            com.bumptech.glide.c_2 glide = com.bumptech.glide.c_2.a(fragmentContext.getApplicationContext());
            requestManager = retriever.o.a(fragmentContext, glide, getLifecycle(), childFragmentManager, isVisible());
        }
        requestManager
                .j()
                .I(imageUri)
                .w()
                .f(x3.j_2.a)
                .F(imageView);
    }

    @Override
    public void onStop() {
        // Clear the Glide request of the image view
        com.bumptech.glide.n_2 requestManager = com.bumptech.glide.c_2.d(imageView.getContext());
        // Cancels the load while stopped; onStart starts it again. imageView must already exist,
        // so this relies on onCreateView having run.
        requestManager.l(new com.bumptech.glide.n_2.b_2(imageView));
        super.onStop();
    }
}
