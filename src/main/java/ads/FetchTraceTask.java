package ads;

import java.util.concurrent.Callable;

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
        zc.x_2.a_2 builder = new zc.x_2.a_2();
        builder.e(this.url);
        zc.x_2 request = builder.b();
        return this.service.client.a(request).execute();
    }
}
