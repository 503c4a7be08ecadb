/*
 * Glide request manager that hands out GlideRequestBuilder instances. i(Class) builds one from
 * fields l and m and this manager, k asks i for a Drawable builder, and the other load methods
 * cast the base result. s ensures that the options it passes to the base are always a
 * GlideRequestOptions.
 */
package ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class GlideRequests extends com.bumptech.glide.n_2 {
    public GlideRequests(com.bumptech.glide.c_2 glide, com.bumptech.glide.manager.j_2 lifecycle,
            com.bumptech.glide.manager.o_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final com.bumptech.glide.m_2 i(Class cls) {
        return new GlideRequestBuilder<>(this.l, this, cls, this.m);
    }

    @Override
    public final com.bumptech.glide.m_2 j() {
        return (GlideRequestBuilder) super.j();
    }

    @Override
    public final com.bumptech.glide.m_2 k() {
        // k goes through i directly instead of through the base k.
        return (GlideRequestBuilder) i(Drawable.class);
    }

    @Override
    public final com.bumptech.glide.m_2 n(Drawable drawable) {
        return (GlideRequestBuilder) super.n(drawable);
    }

    @Override
    public final com.bumptech.glide.m_2 o(Uri uri) {
        return (GlideRequestBuilder) super.o(uri);
    }

    @Override
    public final com.bumptech.glide.m_2 p(String str) {
        return (GlideRequestBuilder) super.p(str);
    }

    @Override
    public final void s(m4.g_2 requestOptions) {
        // Options already of this type pass through unchanged; any other options are merged into a
        // fresh GlideRequestOptions with applyOptions first.
        if (requestOptions instanceof GlideRequestOptions) {
            super.s(requestOptions);
        } else {
            super.s(new GlideRequestOptions().applyOptions(requestOptions));
        }
    }
}
