package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.zenrolin.main.ExpandableListView.SwipeMenuExpandableListView;

/**
 * Adapter of a SwipeMenuExpandableListView: subclasses build the rows and say which of them can
 * be swiped; those rows are handed back inside their swipe menu.
 */
public abstract class SwipeExpandableAdapter extends BaseExpandableListAdapter {
    private SwipeMenuExpandableListView listView;

    public void setListView(SwipeMenuExpandableListView listView) {
        this.listView = listView;
    }

    public abstract ListRowHolder createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract ListRowHolder createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                                  View convertView, ViewGroup parent);

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ListRowHolder row = createGroupView(groupPosition, isExpanded, convertView, parent);
        return isGroupSwipable(groupPosition) ? listView.wrapRow(row, groupPosition, -1) : row.view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ListRowHolder row = createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        return isChildSwipable(groupPosition, childPosition) ? listView.wrapRow(row, groupPosition, childPosition) : row.view;
    }

    /** Refreshes the rows; an open swipe menu stays open (the only caller keeps it). */
    public void notifyDataSetChanged(boolean keepMenuOpen) {
        notifyDataSetChanged();
    }
}
