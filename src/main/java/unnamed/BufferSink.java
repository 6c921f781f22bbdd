/*
 * Declares a sink whose write methods return the sink itself so calls can be chained, with
 * buffer() giving an h5 and flush overriding cf0's.
 */
package unnamed;

public interface BufferSink extends cf0 {

    h5 buffer();

    BufferSink write(byte byteString[]) ;

    BufferSink write(byte byteString[], int offset, int byteCount) ;

    long writeAll(mf0 source);

    BufferSink writeUtf8(String string);

    BufferSink writeDecimalLong(long v) ;

    BufferSink writeByte(int b);

    BufferSink writeShort(int s);

    BufferSink writeInt(int i);

    @Override
    void flush();
}
