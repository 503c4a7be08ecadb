/*
 * Parses a JSON mediation document into per-network ad settings for the running app. The
 * constructor takes the object keyed by the app's package name, reads its use_mediation string,
 * and builds one MediationNetwork per entry of its mediation array; each network builds
 * AdPlacement objects for the formats it keeps. Required keys use the throwing getters, so a
 * missing or mistyped one aborts the whole parse with JSONException. Optional keys are checked
 * with isNull first, which is true for both absent keys and JSON null.
 */
package ads;

import com.evnoren.syna.NsApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediationConfig {

    public final String useMediation;
    public final ArrayList<MediationNetwork> mediations;


    /**
     * The top-level object must contain the package name as a key, or getJSONObject throws, so a
     * document for another app fails instead of yielding an empty config. An empty mediation array
     * gives an empty list.
     */
    public MediationConfig(NsApp nsApp, String json) throws JSONException {
        JSONObject mainObject = new JSONObject(json);
        JSONObject app = mainObject.getJSONObject(nsApp.getPackageName());
        useMediation = app.getString("use_mediation");
        JSONArray mediation = app.getJSONArray("mediation");
        mediations = new ArrayList<>();
        for (int i = 0; i < mediation.length(); i++) {
            JSONObject obj = mediation.getJSONObject(i);
            MediationNetwork network = new MediationNetwork(obj);
            mediations.add(network);
        }
    }


    public static final class MediationNetwork {
        public final String mediationName;
        public String appId;
        public AdPlacement interstitial;
        public AdPlacement appOpen;
        public AdPlacement banner;
        public Boolean optimizeInit;
        public Boolean optimizeLoad;

        public MediationNetwork(JSONObject obj) throws JSONException {
            mediationName = obj.getString("mediation_name");
            if (!obj.isNull("app_id")) {
                appId = obj.getString("app_id");
            }
            if (!obj.isNull("interstitial")) {
                interstitial = new AdPlacement(obj.getJSONObject("interstitial"));
            }
            if (!obj.isNull("rewarded")) {
                JSONObject rewarded = obj.getJSONObject("rewarded");
                rewarded.getBoolean("enabled");
                if (!rewarded.isNull("id")) {
                    rewarded.getString("id");
                }
                if (!rewarded.isNull("limit")) {
                    rewarded.getInt("limit");
                }
                if (!rewarded.isNull("interval")) {
                    rewarded.getInt("interval");
                }
                if (!rewarded.isNull("placement")) {
                    rewarded.getString("placement");
                }
            }
            // banner2 takes precedence, and banner is read only when banner2 is absent or null, so
            // a config with both uses banner2.
            if (!obj.isNull("banner2")) {
                banner = new AdPlacement(obj.getJSONObject("banner2"));
            } else if (!obj.isNull("banner")) {
                banner = new AdPlacement(obj.getJSONObject("banner"));
            }
            if (!obj.isNull("appopen")) {
                appOpen = new AdPlacement(obj.getJSONObject("appopen"));
            }
            if (!obj.isNull("native")) {
                JSONObject nativ = obj.getJSONObject("native");
                nativ.getBoolean("enabled");
                if (!nativ.isNull("id")) {
                    nativ.getString("id");
                }
                if (!nativ.isNull("limit")) {
                    nativ.getInt("limit");
                }
                if (!nativ.isNull("interval")) {
                    nativ.getInt("interval");
                }
                if (!nativ.isNull("placement")) {
                    nativ.getString("placement");
                }
            }
            // Both optimize flags stay null when the key is absent or null. Otherwise optBoolean
            // yields the boolean, or false when the value cannot be read as one, so callers must
            // handle three states.
            if (!obj.isNull("optimize_init")) {
                optimizeInit = obj.optBoolean("optimize_init", false);
            }
            if (!obj.isNull("optimize_load")) {
                optimizeLoad = obj.optBoolean("optimize_load", false);
            }
        }


        public static final class AdPlacement {
            public final boolean enabled;
            public String placement;
            public String id;
            /**
             * Defaults apply when a placement omits the key: limit 0 and interval 1440. The
             * enabled flag has no default, and getBoolean throws if it is missing.
             */
            public int limit = 0;
            public int interval = 1440;

            public AdPlacement(JSONObject obj) throws JSONException {
                enabled = obj.getBoolean("enabled");
                if (!obj.isNull("id")) {
                    id = obj.getString("id");
                }
                if (!obj.isNull("limit")) {
                    limit = obj.getInt("limit");
                }
                if (!obj.isNull("interval")) {
                    interval = obj.getInt("interval");
                }
                if (!obj.isNull("placement")) {
                    placement = obj.getString("placement");
                }
            }
        }
    }
}
