/*
 * Helpers for ping requests: one normalises a URL string to a Uri with an https default, the other
 * builds an OkHttpClient with a fixed policy.
 */
package ping;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpUtils {

    private static final String PROTO_SCHEME_HTTPS = "https";

    public static Uri toUri(final String url) {
        // With no scheme, https:// is put in front: host/path becomes https://host/path.
        final Uri uri = Uri.parse(url);
        return uri.getScheme() == null ? Uri.parse(PROTO_SCHEME_HTTPS + "://" + url) : uri;
    }

    public static OkHttpClient createHttpClient(final Interceptor interceptor) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Redirects and connection retries are off and the whole call is capped at 5000 ms, so
        // each run is one request whose own status and time are reported.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(false);
        builder.hostnameVerifier(new DefaultHostnameVerifier());
        builder.callTimeout(5000L, TimeUnit.MILLISECONDS);
        // Added as a network interceptor, it runs once a connection is open and can read that
        // connection's socket.
        if (interceptor != null) builder.addNetworkInterceptor(interceptor);
        return builder.build();
    }
}
