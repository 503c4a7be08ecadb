/*
 * Identity, target URL, label, expected count and running tallies of one ping run. A fresh random
 * id per instance lets tasks tell whether their run was replaced.
 */
package ping;

import java.util.UUID;

public final class PingSession {

    public final UUID id;

    public final String url;
    public final String label;
    public final int total;
    public int successCount;
    public int failureCount;

    public PingSession(final String label, final int total, final String url) {
        this.id = UUID.randomUUID();
        this.url = url;
        this.total = total;
        this.label = label;
    }

}
