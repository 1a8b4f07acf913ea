package unnamed;

import android.content.Context;

/**
 * The row divider of a vertical RecyclerView: the support library's, with the theme's divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
