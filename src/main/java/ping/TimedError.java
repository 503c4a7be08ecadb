/*
 * Immutable pair of an elapsed time in milliseconds and an IOException, stored as an Exception.
 */
package ping;

import java.io.IOException;

public final class TimedError {

    public final long elapsedMillis;
    public final Exception error;

    public TimedError(final long elapsedMillis, final IOException error) {
        this.elapsedMillis = elapsedMillis;
        this.error = error;
    }

}
