/*
 * Wraps a swipe-menu row of an expandable list so it remembers the group and child position it was
 * built for and forwards menu clicks to its own listener. A click reaches that listener only while
 * a listener is set and the attached layout reports itself open.
 */
package com.zenrolin.main.ExpandableListView;

import android.view.View;

import unnamed.SwipeMenu;
import unnamed.SwipeMenuListView;

public class SwipeMenuViewForExpandable extends SwipeMenuView {

    /**
     * Kept here as well as in the superclass so that onClick can pass the same menu object back to
     * the listener.
     */
    private SwipeMenu menu;
    private OnSwipeItemClickListenerForExpandable onItemClickListener;
    /**
     * Filled only through setLayout; onClick dereferences it, so setLayout must have run before
     * any click arrives once a listener is set.
     */
    private SwipeMenuLayout layout;

    private int groupPosition, childPosition;

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPostion() {
        return childPosition;
    }

    public void setChildPostion(int childPostion) {
        this.childPosition = childPostion;
    }

    public SwipeMenuViewForExpandable(SwipeMenu menu, SwipeMenuListView listView, int groupPosition, int childPosition) {
        super(menu, listView);

        this.menu = menu;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;

    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && this.layout.isOpen()) {
            // The index argument is the clicked view's id, not a position in the menu.
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public interface OnSwipeItemClickListenerForExpandable {
        void onItemClick(SwipeMenuViewForExpandable view, SwipeMenu menu, int index);
    }

    public OnSwipeItemClickListenerForExpandable getOnSwipeItemClickListenerForExpandable() {
        return onItemClickListener;
    }

    public void setOnSwipeItemClickListenerForExpandable(
            OnSwipeItemClickListenerForExpandable onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void setLayout(SwipeMenuLayout mLayout) {
        this.layout = mLayout;
    }
}
