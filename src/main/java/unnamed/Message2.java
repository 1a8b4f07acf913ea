package unnamed;

/**
 * Base of the protocol-buffer messages in {@link Messages}. Unknown fields are not kept, so the
 * base writes nothing and adds nothing to the size.
 */
public abstract class Message2 {
    /** Size recorded by the last getSerializedSize(), or -1 when not yet worked out. */
    protected volatile int cachedSize = -1;

    public void writeTo(CodedOutput output) throws CodedOutput.OutputException {
    }

    protected int computeSize() {
        return 0;
    }

    public abstract Message2 mergeFromBase(CodedInput input);

    public int getSerializedSize() {
        cachedSize = computeSize();
        return cachedSize;
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[getSerializedSize()];
        try {
            writeTo(new CodedOutput(bytes));
        } catch (CodedOutput.OutputException e) {
            throw new IllegalStateException(e);
        }
        return bytes;
    }
}
