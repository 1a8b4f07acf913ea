package unnamed;

import android.view.View;

/**
 * A row built by a SwipeExpandableAdapter: its view and whether its swipe menu starts open.
 */
public class ListRowHolder {
    public final View view;
    public final boolean open;

    public ListRowHolder(View view, boolean open) {
        this.view = view;
        this.open = open;
    }
}
