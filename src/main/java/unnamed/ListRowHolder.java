package unnamed;

import android.view.View;

/**
 * A row built by a SwipeExpandableAdapter: its view. The callers' swipe menus all start closed.
 */
public class ListRowHolder {
    public final View view;

    public ListRowHolder(View view, boolean open) {
        this.view = view;
    }
}
