/*
 * Stand-in for the stream helpers of an outside I/O library (shared.common.io.util): only the
 * member the project calls, handed on to commons-io.
 */
package shared.common.io.util;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;

public final class StreamHelper {

    private StreamHelper() {
    }

    /** Closes the stream, if any, ignoring errors. */
    public static void closeSilently(Closeable stream) {
        IOUtils.closeQuietly(stream);
    }
}
