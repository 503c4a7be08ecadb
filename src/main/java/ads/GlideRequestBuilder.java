/*
 * Glide request builder subclass whose overrides call into the base builder and cast the result
 * back to GlideRequestBuilder, so chained calls keep this type. GlideRequests creates instances
 * through its i(Class) method, passing its fields l and m and itself. Several overrides go to a
 * different base method than their own: J and K both go through L, clone and d_5 go through E_2,
 * and a goes through C_2. k sets the z flag on this builder and returns it without calling the
 * base.
 */
package ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class GlideRequestBuilder<TranscodeType> extends com.bumptech.glide.m_2 {
    public GlideRequestBuilder() {
        super(unavailable(), null, null, null);
    }

    public GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.n_2 manager, Class transcodeClass,
            Context context) {
        super(glide, manager, transcodeClass, context);
    }

    // The no-argument constructor always fails before the base class is set up.
    private static com.bumptech.glide.c_2 unavailable() {
        throw new NullPointerException();
    }

    @Override
    public final m4.a_2 A() {
        // Each cast throws ClassCastException if the base method returns an object of another
        // class.
        return (GlideRequestBuilder) super.A();
    }

    @Override
    public final com.bumptech.glide.m_2 B(m4.f_2 requestListener) {
        return (GlideRequestBuilder) super.B(requestListener);
    }

    @Override
    public final com.bumptech.glide.m_2 C_2(m4.a_2 requestOptions) {
        return (GlideRequestBuilder) super.C_2(requestOptions);
    }

    @Override
    public final com.bumptech.glide.m_2 E_2() {
        return (GlideRequestBuilder) super.E_2();
    }

    @Override
    public final com.bumptech.glide.m_2 H(Drawable drawable) {
        return (GlideRequestBuilder) super.H(drawable);
    }

    @Override
    public final com.bumptech.glide.m_2 I(Uri uri) {
        return (GlideRequestBuilder) super.I(uri);
    }

    @Override
    public final com.bumptech.glide.m_2 J(String str) {
        // J and K both go through L rather than their own base versions, so a String model and a
        // u3.e_2 model take the same path.
        return (GlideRequestBuilder) L(str);
    }

    @Override
    public final com.bumptech.glide.m_2 K(u3.e_2 model) {
        return (GlideRequestBuilder) L(model);
    }

    @Override
    public final m4.a_2 a(m4.a_2 requestOptions) {
        // a goes to the base C_2, not the base a, so both give the same result here.
        return (GlideRequestBuilder) super.C_2(requestOptions);
    }

    @Override
    public final Object clone() {
        // clone, d_5 and E_2 all resolve to the base E_2.
        return (GlideRequestBuilder) super.E_2();
    }

    @Override
    public final m4.a_2 d_5() {
        return (GlideRequestBuilder) super.E_2();
    }

    @Override
    public final m4.a_2 e(Class cls) {
        return (GlideRequestBuilder) super.e(cls);
    }

    @Override
    public final m4.a_2 f(x3.j_2 strategy) {
        return (GlideRequestBuilder) super.f(strategy);
    }

    @Override
    public final m4.a_2 g(e4.l_2 downsample) {
        return (GlideRequestBuilder) super.g(downsample);
    }

    @Override
    public final m4.a_2 h() {
        return (GlideRequestBuilder) super.h();
    }

    @Override
    public final m4.a_2 k() {
        // z is set on this very builder and this is returned, with no base call and no new object.
        this.z = true;
        return this;
    }

    @Override
    public final m4.a_2 l() {
        return (GlideRequestBuilder) super.l();
    }

    @Override
    public final m4.a_2 m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public final m4.a_2 n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public final m4.a_2 p(int i2, int i3) {
        return (GlideRequestBuilder) super.p(i2, i3);
    }

    @Override
    public final m4.a_2 q() {
        return (GlideRequestBuilder) super.q();
    }

    @Override
    public final m4.a_2 r() {
        return (GlideRequestBuilder) super.r();
    }

    @Override
    public final m4.a_2 u(v3.g_2 option, Object value) {
        return (GlideRequestBuilder) super.u(option, value);
    }

    @Override
    public final m4.a_2 v(v3.f_2 signature) {
        return (GlideRequestBuilder) super.v(signature);
    }

    @Override
    public final m4.a_2 w() {
        return (GlideRequestBuilder) super.w();
    }

    @Override
    public final m4.a_2 x(Resources.Theme theme) {
        return (GlideRequestBuilder) super.x(theme);
    }
}
