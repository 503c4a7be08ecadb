/*
 * Mutable holder for one key/value pair with an enabled flag.
 */
package ads;

public final class Setting {
    public boolean enabled;
    public String key;
    public String value;
}
