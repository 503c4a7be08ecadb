package app.encoders;

import java.io.IOException;

/**
 * Encodes one value into a caller-supplied context and may throw IOException.
 */
public interface ObjectEncoder<TValue, TContext> {
    void encode(TValue tvalue, TContext tcontext) throws IOException;
}
