package unnamed;

/**
 * Wire-format helpers for the generated readers in {@link Messages}.
 */
public final class InputUtil {
    public static final String[] EMPTY_ARRAY = new String[0];

    private InputUtil() {
    }

    /**
     * Skips the field whose tag was just read. Returns false for an end-group tag, which ends the
     * message being read.
     */
    public static boolean skipField(CodedInput input, int tag) {
        switch (tag & 7) {
            case 0:
                input.readRawVarint64();
                return true;
            case 1:
                input.skipRawBytes(8);
                return true;
            case 2:
                input.skipRawBytes(input.readRawVarint32());
                return true;
            case 3:
                int next;
                while ((next = input.readTag()) != 0 && skipField(input, next)) {
                }
                return true;
            case 4:
                return false;
            case 5:
                input.skipRawBytes(4);
                return true;
            default:
                throw new IllegalArgumentException("Invalid wire type in tag " + tag);
        }
    }

    /**
     * Counts the run of consecutive entries with this tag, starting with the one whose tag was just
     * read, and leaves the input where it was.
     */
    public static int readRepeatedCount(CodedInput input, int tag) {
        int count = 1;
        int start = input.getPosition();
        skipField(input, tag);
        while (input.readTag() == tag) {
            skipField(input, tag);
            count++;
        }
        input.rewindToPosition(start);
        return count;
    }
}
