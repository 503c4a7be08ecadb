/*
 * Looks up details about the device's public IP address off the main thread and posts the result
 * or the error to WmipActivity on the main thread. run sends three GET requests at once through
 * FetchUrlTask on a three-thread pool: a geo IP service whose address comes from remote config, an
 * IPv4 trace endpoint and an IPv6 trace endpoint. atServer may redirect each of them. The geo
 * reply is parsed as JSON into IpDetails, and the trace replies are scanned for an ip= value. The
 * activity field must be set before run, because both posted callbacks read it.
 */
package ads;

import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.evnoren.syna.data.SettingsStore;
import com.evnoren.syna.ui.activity.WmipActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class IpLookupTask implements Runnable {
    /**
     * Shared by every FetchUrlTask of this task; callTimeout bounds each whole call, including
     * reading the body.
     */
    public final OkHttpClient client;
    public final Handler mainHandler;
    public WmipActivity activity;
    public boolean busy;

    public IpLookupTask() {
        // 30000 ms, which is 30 seconds.
        this.client = new OkHttpClient.Builder().callTimeout(30000L, TimeUnit.MILLISECONDS).build();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    // Both the remote config value and the fallback are Base64-encoded
    public static String geoIpUrl() {
        // Any exception while reading remote config leaves url null, and a null or empty value
        // falls back to the built-in string.
        String url = null;
        try {
            RemoteConfigManager instance = RemoteConfigManager.getInstance();
            url = instance.config.getString("geo_ip_url");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            url = "aHR0cHM6Ly9nZW8taXAubmV0bW9kYXBpLndvcmtlcnMuZGV2Lw==";
        }
        // Invalid Base64 throws IllegalArgumentException, which is not caught here; in run it
        // reaches the outer catch and goes to showError.
        return new String(Base64.decode(url, 1));
    }

    /**
     * The setting "ip_lookup_server" (scheme://host:port), when set, sends a lookup to that
     * server with the same path instead, e.g. to a server on this machine.
     */
    public static String atServer(String url) {
        String server = SettingsStore.getInstance().preferences.getString("ip_lookup_server", "");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // Only the encoded path of url is kept, so its host, query and fragment are dropped;
        // server should have no trailing slash, because the path starts with one.
        return server + Uri.parse(url).getEncodedPath();
    }

    /**
     * Fails on a non-2xx status or a missing body, otherwise copies top-level JSON fields into
     * details, skipping keys that are absent or JSON null so earlier values stay.
     */
    public static void parseResponse(Response response, IpDetails details) throws Exception {
        if (!response.isSuccessful()) {
            throw new Exception("Response is not successful");
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new Exception("Body is null");
        }
        JSONObject jsonObject = new JSONObject(body.string());
        // The flag object is optional, and optString yields an empty string for a missing key.
        JSONObject flagObj = jsonObject.optJSONObject("flag");
        if (flagObj != null) {
            details.flagCircularUrl = flagObj.optString("circular");
            details.flagPngUrl = flagObj.optString("png");
        }
        if (!jsonObject.isNull("ip_address")) {
            // getString also returns numeric JSON values in their text form, so every IpDetails
            // field is a String.
            details.ipAddress = jsonObject.getString("ip_address");
        }
        if (!jsonObject.isNull("continent")) {
            details.continent = jsonObject.getString("continent");
        }
        if (!jsonObject.isNull("country")) {
            details.country = jsonObject.getString("country");
        }
        if (!jsonObject.isNull("city")) {
            details.city = jsonObject.getString("city");
        }
        if (!jsonObject.isNull("longitude")) {
            details.longitude = jsonObject.getString("longitude");
        }
        if (!jsonObject.isNull("latitude")) {
            details.latitude = jsonObject.getString("latitude");
        }
        if (!jsonObject.isNull("postal_code")) {
            details.postalCode = jsonObject.getString("postal_code");
        }
        if (!jsonObject.isNull("region")) {
            details.region = jsonObject.getString("region");
        }
        // connection is required: getJSONObject throws JSONException if it is missing or not an
        // object, and run counts that as a failed geo lookup.
        JSONObject connectionObj = jsonObject.getJSONObject("connection");
        if (!connectionObj.isNull("organization_name")) {
            details.organizationName = connectionObj.getString("organization_name");
        }
        if (!connectionObj.isNull("autonomous_system_number")) {
            details.autonomousSystemNumber = connectionObj.getString("autonomous_system_number");
        }
    }

    @Override
    public final void run() {
        // Three threads, one per request, so all three run at the same time.
        ExecutorService executor = Executors.newFixedThreadPool(3);
        try {
            this.busy = false;
            IpDetails details = new IpDetails();
            ArrayList futureList = new ArrayList();
            String[] urls = new String[3];
            urls[0] = atServer(geoIpUrl());
            urls[1] = atServer("https://1.1.1.1/cdn-cgi/trace");
            urls[2] = atServer("https://[2606:4700:4700::1111]/cdn-cgi/trace");

            for (int i = 0; i < 3; i++) {
                String url = urls[i];
                FetchUrlTask task = new FetchUrlTask(this, url);
                futureList.add(executor.submit(task));
            }

            // idx is also the position in urls: 0 is the geo lookup, 1 the IPv4 trace, 2 the IPv6
            // trace.
            int idx = 0;
            int count = futureList.size();
            // The first failure of a required request is thrown once every response is read and
            // closed.
            Exception failure = null;
            while (idx < count) {
                try {
                    Future future = (Future) futureList.get(idx);
                    // get blocks until that request ends, and try-with-resources closes each
                    // response even when parsing throws.
                    try (Response response = (Response) future.get()) {
                        // Futures are read in index order, so the geo JSON fills ipAddress first
                        // and a matching IPv4 trace then overwrites it.
                        if (idx != 0) {
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // The group takes hex digits, colons and dots after ip=, which
                                    // covers both dotted IPv4 and colon-separated IPv6 forms.
                                    Pattern pattern = Pattern.compile("ip=([0-9a-fA-F:.]+)");
                                    ResponseBody body = response.body();
                                    Matcher matcher = pattern.matcher(body.string());
                                    if (matcher.find()) {
                                        String matchedIp = matcher.group(1);
                                        if (idx == 1) {
                                            details.ipAddress = matchedIp;
                                        } else if (idx == 2) {
                                            details.traceIp = matchedIp;
                                        }
                                    }
                                } catch (Exception matchEx) {
                                }
                            }
                        } else {
                            parseResponse(response, details);
                        }
                    }
                } catch (Exception lookupEx) {
                    // Only the geo lookup and the IPv4 trace are required; the IPv6 trace may fail
                    if ((idx == 0 || idx == 1) && failure == null) {
                        // Keeping just the first failure means a geo failure wins over an IPv4
                        // trace failure.
                        failure = lookupEx;
                    }
                }
                idx++;
            }
            if (failure != null) {
                throw failure;
            }

            // The callback reads the activity field when it runs on the main thread, not when it
            // is posted.
            this.mainHandler.post(() -> activity.showDetails(details));
        } catch (Exception err) {
            // Every failure reaches showError, including errors from geoIpUrl or atServer before
            // any request starts.
            this.mainHandler.post(() -> activity.showError(err));
        } finally {
            try {
                // shutdown does not interrupt running work; every request has ended by now.
                executor.shutdown();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Holder filled by parseResponse and the trace scan; each field stays null unless its source
     * supplies a value.
     */
    public static final class IpDetails {
        public String flagCircularUrl;
        public String flagPngUrl;
        public String ipAddress;
        public String continent;
        public String country;
        public String city;
        public String autonomousSystemNumber;
        public String latitude;
        public String longitude;
        public String organizationName;
        public String postalCode;
        public String region;
        /**
         * Filled only from the IPv6 trace, the third request.
         */
        public String traceIp;
    }
}
