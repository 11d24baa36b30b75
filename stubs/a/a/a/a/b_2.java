/*
 * Stand-in for an obfuscated I/O helper of an outside library (a.a.a.a.b_2): only the member the
 * project calls, a quiet close, handed on to commons-io.
 */
package a.a.a.a;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;

public final class b_2 {

    private b_2() {
    }

    /** Closes the stream, if any, ignoring errors. */
    public static void a(Closeable stream) {
        IOUtils.closeQuietly(stream);
    }
}
