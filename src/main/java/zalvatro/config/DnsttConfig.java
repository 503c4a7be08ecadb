package zalvatro.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

// Represents the DNSTT configuration object
public class DnsttConfig {

    // --- Fields ---

    @SerializedName("DnsAddr")
    private String dnsAddr;       // DNS resolver address

    @SerializedName("LocalAddr")
    private String localAddr;     // Local listen address

    @SerializedName("Mode")
    private DnsMode mode;         // DNS transport mode (DOH, DOT, UDP)

    @SerializedName("Nameserver")
    private String nameserver;    // Nameserver domain

    @SerializedName("Pubkey")
    private String pubkey;        // Server public key

    /**
     * The JSON key is lower-case "utls" while the other keys start with a capital. Gson matches
     * keys case-sensitively, so input must use exactly this spelling.
     */
    @SerializedName("utls")
    private String utls;          // uTLS setting

    // --- DNS Transport Mode Enum ---
    public enum DnsMode {
        /**
         * toString writes Mode as these integers, so DOT becomes 1 in its output.
         */
        DOH(0),
        DOT(1),
        UDP(2);

        private final int value;

        // Constructor for enum value
        DnsMode(int value) {
            this.value = value;
        }

        // Get integer value of enum
        public int getValue() {
            return value;
        }

        // Convert integer to enum
        public static DnsMode fromValue(int value) {
            // Linear scan over the three constants. fromValue(2) returns UDP, and any number
            // outside 0 to 2 throws.
            for (DnsMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Unknown value: " + value);
        }
    }

    // --- JSON Parsing Methods ---

    /**
     * Converts a JSON string into a DnsttConfig object.
     */
    public static DnsttConfig fromJson(String json) {
        // Default Gson reads Mode by constant name, such as "DOT", and an unrecognised name leaves
        // mode null. Null or empty input returns null.
        return new Gson().fromJson(json, DnsttConfig.class);
    }

    /**
     * Determines the DNS mode based on the provided DNS address.
     * - DOH for HTTPS URLs
     * - DOT for addresses ending with ":853"
     * - UDP by default
     */
    public static DnsMode parseDnsMode(String dnsAddr) {
        if (dnsAddr.startsWith("https://")) {
            return DnsMode.DOH;
        } else if (dnsAddr.endsWith(":853")) {
            return DnsMode.DOT;
        } else {
            return DnsMode.UDP; // Default to UDP
        }
    }

    // --- Getters ---
    public String getDnsAddr() { return dnsAddr; }
    public String getLocalAddr() { return localAddr; }
    public DnsMode getMode() { return mode; }
    public String getNameserver() { return nameserver; }
    public String getPubkey() { return pubkey; }
    public String getUtls() { return utls; }

    // --- Setters ---
    public void setDnsAddr(String dnsAddr) { this.dnsAddr = dnsAddr; }
    public void setLocalAddr(String localAddr) { this.localAddr = localAddr; }
    public void setMode(DnsMode mode) { this.mode = mode; }
    public void setNameserver(String nameserver) { this.nameserver = nameserver; }
    public void setPubkey(String pubkey) { this.pubkey = pubkey; }
    public void setUtls(String utls) { this.utls = utls; }

    // --- Custom JSON Serializer for DnsMode Enum ---
    public static class Serializer implements JsonSerializer<DnsMode> {
        // The argument is ignored
        public Serializer(int i) {
            this();
        }

        private Serializer() {
        }

        // Serializes DnsMode enum to its integer value
        @Override
        public JsonElement serialize(DnsMode mode, Type type, JsonSerializationContext context) {
            // A null mode never reaches this method, because Gson leaves null fields out of the
            // output.
            return new JsonPrimitive(Integer.valueOf(mode.getValue()));
        }
    }

    // Converts the DnsttConfig object to a JSON string, writing DnsMode as its integer value
    @Override
    public String toString() {
        // The adapter only affects writing. A new Gson is built on every call.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(DnsMode.class, new Serializer(0))
                .create();

        return gson.toJson(this);
    }
}
