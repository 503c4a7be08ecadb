/*
 * Glide request options subclass whose overrides call the base and cast the result back to
 * GlideRequestOptions, so chained option calls keep this type. GlideRequests uses applyOptions to
 * merge plain options into a new instance of this type. clone is routed to the base d_5, and k
 * sets the z flag on this instance directly.
 */
package ads;

import android.content.res.Resources;

public final class GlideRequestOptions extends m4.g_2 {
    @Override
    public final m4.a_2 A() {
        return (GlideRequestOptions) super.A();
    }

    /**
     * Typed entry for merging another options object through the base a, so callers get
     * GlideRequestOptions without a cast of their own.
     */
    public final GlideRequestOptions applyOptions(m4.g_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final m4.a_2 a(m4.a_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public final m4.a_2 c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public final Object clone() {
        // clone takes the same base d_5 path as the d_5 override below.
        return (GlideRequestOptions) super.d_5();
    }

    @Override
    public final m4.a_2 d_5() {
        return (GlideRequestOptions) super.d_5();
    }

    @Override
    public final m4.a_2 e(Class cls) {
        return (GlideRequestOptions) super.e(cls);
    }

    @Override
    public final m4.a_2 f(x3.j_2 strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

    @Override
    public final m4.a_2 g(e4.l_2 downsample) {
        return (GlideRequestOptions) super.g(downsample);
    }

    @Override
    public final m4.a_2 h() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public final m4.a_2 k() {
        // As in GlideRequestBuilder.k, z is set and this is returned without calling the base.
        this.z = true;
        return this;
    }

    @Override
    public final m4.a_2 l() {
        return (GlideRequestOptions) super.l();
    }

    @Override
    public final m4.a_2 m() {
        return (GlideRequestOptions) super.m();
    }

    @Override
    public final m4.a_2 n() {
        return (GlideRequestOptions) super.n();
    }

    @Override
    public final m4.a_2 p(int i2, int i3) {
        return (GlideRequestOptions) super.p(i2, i3);
    }

    @Override
    public final m4.a_2 q() {
        return (GlideRequestOptions) super.q();
    }

    @Override
    public final m4.a_2 r() {
        return (GlideRequestOptions) super.r();
    }

    @Override
    public final m4.a_2 u(v3.g_2 option, Object value) {
        return (GlideRequestOptions) super.u(option, value);
    }

    @Override
    public final m4.a_2 v(v3.f_2 signature) {
        return (GlideRequestOptions) super.v(signature);
    }

    @Override
    public final m4.a_2 w() {
        return (GlideRequestOptions) super.w();
    }

    @Override
    public final m4.a_2 x(Resources.Theme theme) {
        return (GlideRequestOptions) super.x(theme);
    }
}
