/*
 * Declares a buffered byte source that is also a readable NIO channel. Callers can check or demand
 * available data (exhausted, request, require), search ahead by index, compare a range, or peek
 * and copy the buffer. They then consume bytes as primitives, byte strings or text. skip and
 * readAll move data on without decoding it.
 */
package app.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();

    Buffer bufferCopy();

    boolean exhausted() throws IOException;

    long indexOfAnyBytes(ByteString byteString) throws IOException;

    long indexOfByte(byte b, long fromIndex, long toIndex) throws IOException;

    long indexOfBytes(ByteString byteString) throws IOException;

    InputStream inputStream();

    /**
     * Returns okio's own BufferedSource type rather than this interface, so peeked reads go
     * through okio's API.
     */
    okio.BufferedSource peek();

    long readAll(Sink sink) throws IOException;

    byte[] readByteArray() throws IOException;

    ByteString readByteString() throws IOException;

    ByteString readByteStringBytes(long byteCount) throws IOException;

    byte readByte() throws IOException;

    long readDecimalLong() throws IOException;

    int readInt() throws IOException;

    short readShort() throws IOException;

    String readString(Charset charset) throws IOException;

    String readUtf8Bytes(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;

    boolean rangeEquals(long offset, ByteString byteString) throws IOException;

    /**
     * request reports through its boolean whether byteCount bytes could be buffered, whereas
     * require returns nothing and can only signal a shortfall by throwing.
     */
    boolean request(long byteCount) throws IOException;

    void require(long byteCount) throws IOException;

    int select(okio.Options options) throws IOException;

    void skip(long byteCount) throws IOException;
}
