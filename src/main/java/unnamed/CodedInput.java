package unnamed;

import java.nio.charset.Charset;

/**
 * Reads protocol-buffer wire format from a byte array. readTag returns 0 at the end of the input or
 * of the nested message being read.
 */
public class CodedInput {
    private final byte[] buffer;
    private int position;
    private int limit;

    public CodedInput(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    public int readTag() {
        return position >= limit ? 0 : readRawVarint32();
    }

    public int readInt32() {
        return (int) readRawVarint64();
    }

    public boolean readBool() {
        return readRawVarint64() != 0;
    }

    public String readString() {
        int length = readRawVarint32();
        checkAvailable(length);
        String value = new String(buffer, position, length, Charset.forName("UTF-8"));
        position += length;
        return value;
    }

    public void readMessage(Message2 message) {
        int length = readRawVarint32();
        checkAvailable(length);
        int oldLimit = limit;
        limit = position + length;
        message.mergeFromBase(this);
        position = limit;
        limit = oldLimit;
    }

    int readRawVarint32() {
        return (int) readRawVarint64();
    }

    long readRawVarint64() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            checkAvailable(1);
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalArgumentException("Malformed varint");
    }

    void skipRawBytes(int length) {
        checkAvailable(length);
        position += length;
    }

    int getPosition() {
        return position;
    }

    void rewindToPosition(int position) {
        this.position = position;
    }

    private void checkAvailable(int length) {
        if (length < 0 || length > limit - position) {
            throw new IllegalArgumentException("Truncated message");
        }
    }
}
