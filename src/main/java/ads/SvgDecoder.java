package ads;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG stream and accepts every source.
 */
public final class SvgDecoder implements v3.j_2 {

    @Override
    public x3.t_2 a(Object input,
                    int width, int height, v3.h_2 options) throws IOException {
        InputStream source = (InputStream) input;
        try {
            s4.f_2 f_2 = s4.f_2.b(source);
            // Integer.MIN_VALUE means no size was requested, and the parsed value is kept.
            if (width != Integer.MIN_VALUE) {
                s4.f_2.e0_2 root = f_2.a;
                // Empty documents throw IllegalArgumentException, which the catch below does not
                // turn into IOException.
                if (root == null) {
                    throw new IllegalArgumentException("SVG document is empty");
                }
                root.r = new s4.f_2.o_2((float) width);
            }
            if (height != Integer.MIN_VALUE) {
                s4.f_2.e0_2 root = f_2.a;
                if (root == null) {
                    throw new IllegalArgumentException("SVG document is empty");
                }
                root.s = new s4.f_2.o_2((float) height);
            }

            return new d4.b_2<>(f_2);
        } catch (s4.h_2 e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public boolean b(Object source, v3.h_2 options) {
        return true;
    }
}
