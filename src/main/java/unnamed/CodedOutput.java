package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes protocol-buffer wire format into a byte array of fixed size. Each tag is
 * (field number << 3) | wire type: 0 for varints, 2 for strings and nested messages.
 */
public class CodedOutput {
    private final byte[] buffer;
    private int position;

    public CodedOutput(byte[] buffer) {
        this.buffer = buffer;
    }

    public void writeInt32(int field, int value) throws OutputException {
        writeRawVarint32(field << 3);
        // negative values are sign-extended to ten bytes
        writeRawVarint64(value);
    }

    public void writeBool(int field, boolean value) throws OutputException {
        writeRawVarint32(field << 3);
        writeRawVarint32(value ? 1 : 0);
    }

    public void writeString(int field, String value) throws OutputException {
        writeRawVarint32(field << 3 | 2);
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        writeRawVarint32(bytes.length);
        writeRawBytes(bytes);
    }

    public void writeMessage(int field, Message2 value) throws OutputException {
        writeRawVarint32(field << 3 | 2);
        writeRawVarint32(value.getSerializedSize());
        value.writeTo(this);
    }

    public static int computeInt32Size(int field, int value) {
        return computeRawVarint32Size(field << 3) + (value < 0 ? 10 : computeRawVarint32Size(value));
    }

    public static int computeBoolSize(int field, boolean value) {
        return computeRawVarint32Size(field << 3) + 1;
    }

    public static int computeStringSize(int field, String value) {
        return computeRawVarint32Size(field << 3) + computeStringSizeNoTag(value);
    }

    public static int computeStringSizeNoTag(String value) {
        int length = value.getBytes(Charset.forName("UTF-8")).length;
        return computeRawVarint32Size(length) + length;
    }

    public static int computeMessageSize(int field, Message2 value) {
        int size = value.getSerializedSize();
        return computeRawVarint32Size(field << 3) + computeRawVarint32Size(size) + size;
    }

    static int computeRawVarint32Size(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private void writeRawVarint32(int value) throws OutputException {
        writeRawVarint64(value & 0xFFFFFFFFL);
    }

    private void writeRawVarint64(long value) throws OutputException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeRawByte((int) value);
    }

    private void writeRawBytes(byte[] bytes) throws OutputException {
        if (bytes.length > buffer.length - position) {
            throw new OutputException();
        }
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    private void writeRawByte(int value) throws OutputException {
        if (position == buffer.length) {
            throw new OutputException();
        }
        buffer[position++] = (byte) value;
    }

    /** Thrown when the output array has no room left. */
    public static class OutputException extends IOException {
        public OutputException() {
            super("Out of space in the output array");
        }
    }
}
