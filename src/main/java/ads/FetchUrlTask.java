/*
 * Callable that makes one blocking GET to its URL with the lookup task's shared OkHttpClient and
 * returns the Response without closing it; IpLookupTask submits one per URL and closes each
 * result.
 */
package ads;

import java.util.concurrent.Callable;

import okhttp3.Request;

public final class FetchUrlTask implements Callable {
    public final String url;
    public final IpLookupTask lookupTask;

    public FetchUrlTask(IpLookupTask lookupTask, String url) {
        this.lookupTask = lookupTask;
        this.url = url;
    }

    @Override
    public final Object call() throws Exception {
        Request request = new Request.Builder().url(this.url).build();
        // A network failure throws here and reaches the caller wrapped by Future.get.
        return this.lookupTask.client.newCall(request).execute();
    }
}
