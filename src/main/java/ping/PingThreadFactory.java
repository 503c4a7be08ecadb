/*
 * Names threads "Config Ping-1", "Config Ping-2" and so on, in creation order.
 */
package ping;

import java.util.concurrent.ThreadFactory;

public final class PingThreadFactory implements ThreadFactory {

    public int count;

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "Config Ping-" + ++count);
    }

}
