package ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Runs an external command and calls the exit handler once its output ends.
 */
public final class ProcessRunner {

    public static class ProcessCallback {
        public void onProcessExit() {
        }
    }

    public Process process;
    public ProcessCallback exitListener;
    /**
     * Output must be read or the child can block on a full pipe. Reading stops early once
     * exitListener is cleared, and then no exit callback is made.
     */
    public final Runnable readerTask = () -> {
        // Drain the process output until it ends or nobody listens anymore
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            while (reader.readLine() != null && exitListener != null) {
            }
        } catch (Exception e) {
        }
        try {
            // Copied to a local so a concurrent clear between the null check and the call cannot
            // throw.
            ProcessCallback listener = exitListener;
            if (listener != null) {
                listener.onProcessExit();
            }
        } catch (Exception ignore) {
        }
    };

    public void start(final List<String> command) throws IOException {
        // stderr is merged so the single reader drains both streams.
        this.process = new ProcessBuilder().command(command).redirectErrorStream(true).start();
        new Thread(readerTask, "ProcessRunner").start();
    }
}
