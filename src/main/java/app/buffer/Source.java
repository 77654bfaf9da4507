/*
 * Declares a closeable byte source whose read fills an okio Buffer and returns a long count.
 */
package app.buffer;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer buffer, long byteCount) throws IOException;

    Timeout timeout();
}
