/*
 * Process-wide static flag that can be set at any time; consumePending reports true once and then
 * clears it.
 */
package unnamed;

public class OneShotFlag {
    static boolean pending = false;

    public static void setPending(boolean on) {
        pending = on;
    }

    public static boolean consumePending() {
        if (pending) {
            pending = false;
            return true;
        }
        return false;
    }
}
