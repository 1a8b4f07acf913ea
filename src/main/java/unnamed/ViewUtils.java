package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

class ViewUtils {
    /** True once the view has been through at least one layout since it was attached. */
    static boolean isLaidOut(View view) {
        return ViewCompat.isLaidOut(view);
    }
}
