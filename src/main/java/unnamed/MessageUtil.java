package unnamed;

/**
 * Shared helpers for {@link Messages}. Repeated fields are compared and hashed over their non-null
 * elements, as only those are written; a null array equals an empty one.
 */
public final class MessageUtil {
    public static final Object LOCK = new Object();

    private MessageUtil() {
    }

    public static boolean equals(Object[] field1, Object[] field2) {
        int index1 = 0;
        int index2 = 0;
        int length1 = field1 == null ? 0 : field1.length;
        int length2 = field2 == null ? 0 : field2.length;
        while (true) {
            while (index1 < length1 && field1[index1] == null) {
                index1++;
            }
            while (index2 < length2 && field2[index2] == null) {
                index2++;
            }
            boolean end1 = index1 >= length1;
            boolean end2 = index2 >= length2;
            if (end1 || end2) {
                return end1 && end2;
            }
            if (!field1[index1++].equals(field2[index2++])) {
                return false;
            }
        }
    }

    public static int hashCode(Object[] field) {
        int result = 0;
        if (field != null) {
            for (Object element : field) {
                if (element != null) {
                    result = 31 * result + element.hashCode();
                }
            }
        }
        return result;
    }
}
