package com.zenrolin.main.ExpandableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import unnamed.ListRowHolder;
import unnamed.SwipeExpandableAdapter;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;
import unnamed.SwipeMenuListView;

/**
 * An ExpandableListView whose swipable rows (as its SwipeExpandableAdapter tells) uncover a menu
 * made by the SwipeMenuCreator. A tap on a menu entry reaches the OnMenuItemClickListener with the
 * row's group and child position (-1 for a group row); returning false closes the menu.
 */
public class SwipeMenuExpandableListView extends ExpandableListView implements SwipeMenuListView {
    public static final int STICK_TO_ITEM_RIGHT_SIDE = 1;

    private int mMenuStickTo = STICK_TO_ITEM_RIGHT_SIDE;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /** Packed position of the row whose menu is open, -1 for none; its rebuilt row opens again. */
    private long openRow = -1;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setAdapter(SwipeExpandableAdapter adapter) {
        adapter.setListView(this);
        super.setAdapter(adapter);
    }

    /** Puts a swipable row over its menu; childPosition is -1 for a group row. */
    public SwipeMenuLayout wrapRow(ListRowHolder row, int groupPosition, int childPosition) {
        final SwipeMenu menu = new SwipeMenu(getContext());
        SwipeMenuItem item = new SwipeMenuItem();
        if (mMenuCreator != null) {
            if (childPosition < 0)
                mMenuCreator.onCreateGroupMenu(item);
            else
                mMenuCreator.onCreateChildMenu(item);
        }
        if (item.title != null)
            menu.addMenuItem(item);

        final long packed = childPosition < 0 ? getPackedPositionForGroup(groupPosition)
                : getPackedPositionForChild(groupPosition, childPosition);
        SwipeMenuViewForExpandable menuView = new SwipeMenuViewForExpandable(menu, this, groupPosition, childPosition);
        final SwipeMenuLayout layout = new SwipeMenuLayout(row.view, menuView, mMenuStickTo) {
            @Override
            protected void onOpenChanged(boolean open) {
                if (open)
                    openRow = packed;
                else if (openRow == packed)
                    openRow = -1;
            }
        };
        menuView.setOnSwipeItemClickListenerForExpandable(new SwipeMenuViewForExpandable.OnSwipeItemClickListenerForExpandable() {
            @Override
            public void onItemClick(SwipeMenuViewForExpandable view, SwipeMenu unused, int index) {
                if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(
                        view.getGroupPosition(), view.getChildPostion(), menu.getMenuItem(index), index))
                    layout.close();
            }
        });
        if (openRow == packed)
            layout.open();
        return layout;
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenuItem menuItem, int index);
    }
}
