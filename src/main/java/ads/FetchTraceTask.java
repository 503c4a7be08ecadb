package ads;

import java.util.concurrent.Callable;

import okhttp3.Request;

/**
 * Makes one blocking GET with the shared client of the IpLookupTask. The caller owns the returned
 * response and must close it.
 */
public final class FetchTraceTask implements Callable {
    public final String url;
    public final IpLookupTask service;

    public FetchTraceTask(IpLookupTask service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final Object call() throws Exception {
        Request request = new Request.Builder().url(this.url).build();
        return this.service.client.newCall(request).execute();
    }
}
