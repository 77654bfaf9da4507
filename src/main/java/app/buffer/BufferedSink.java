/*
 * Declares a buffered byte sink that is also a writable NIO channel. Its typed writes for raw
 * bytes, byte strings, decimal or hex numbers, fixed-width integers and UTF-8 text each return the
 * sink itself, so calls can be chained.
 */
package app.buffer;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    /**
     * Redeclared so that one flush method satisfies both the Sink and Flushable contracts.
     */
    @Override // app.buffer.Sink, java.io.Flushable
    void flush() throws IOException;

    Buffer buffer();

    BufferedSink emitCompleteSegments() throws IOException;

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSink writeByte(int value) throws IOException;

    BufferedSink writeByteString(ByteString byteString) throws IOException;

    BufferedSink writeDecimalLong(long value) throws IOException;

    BufferedSink writeHexadecimalLong(long value) throws IOException;

    BufferedSink writeInt(int value) throws IOException;

    BufferedSink writeShort(int value) throws IOException;

    BufferedSink writeUtf8(String string) throws IOException;

    /**
     * The range bounds come before the string, so callers must pass the arguments in that order.
     */
    BufferedSink writeUtf8Range(int beginIndex, int endIndex, String string) throws IOException;

    /**
     * Returns a long byte count, unlike the write methods, which return the sink for chaining.
     */
    long writeAll(Source source) throws IOException;
}
