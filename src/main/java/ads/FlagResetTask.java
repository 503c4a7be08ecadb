/*
 * Blocks its thread for about two seconds, then clears flags[0]; an interrupt only cuts the wait
 * short.
 */
package ads;

public final class FlagResetTask implements Runnable {
    public final boolean[] flags;

    public FlagResetTask(boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (Exception ignored) {
        }
        flags[0] = false;
    }
}
