/*
 * Callback given to native constructors; receives log lines and descriptors.
 */
package zalvatro;

public interface SupportCallback {
    void log(long level, String message);

    void protect(long fd);
}
