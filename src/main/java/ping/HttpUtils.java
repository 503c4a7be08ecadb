package ping;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import zc.t_2;
import zc.v_2;

public final class HttpUtils {

    private static final String PROTO_SCHEME_HTTPS = "https";

    public static Uri toUri(final String url) {
        // With no scheme, the whole string becomes the authority under https.
        final Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? uri.buildUpon().scheme(PROTO_SCHEME_HTTPS).authority(url).build() : uri;
    }

    public static v_2 createHttpClient(final t_2 interceptor) {
        final v_2.a_2 builder = new v_2.a_2();
        builder.h = false;
        builder.i = false;
        builder.f = false;
        builder.r = new TrustAllHostnameVerifier();
        builder.t = ad.d_2.b(5000L, TimeUnit.MILLISECONDS);
        // A null interceptor is allowed. The client is then built without one.
        if (interceptor != null) builder.d.add(interceptor);
        return new v_2(builder);
    }
}
