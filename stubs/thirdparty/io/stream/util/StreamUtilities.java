/*
 * Stand-in for the stream helpers of an outside I/O library (thirdparty.io.stream.util): only the
 * member the project calls, handed on to commons-io.
 */
package thirdparty.io.stream.util;

import org.apache.commons.io.IOUtils;

import java.io.Closeable;

public final class StreamUtilities {

    private StreamUtilities() {
    }

    /** Closes the stream, if any, ignoring errors. */
    public static void close(Closeable stream) {
        IOUtils.closeQuietly(stream);
    }
}
