/*
 * Builds a horizontal strip of gray TextView buttons from a SwipeMenu's items, in order, each
 * showing its item's title. All button clicks go to this view's onClick.
 */
package com.zenrolin.main.ExpandableListView;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.SwipeMenu;
import unnamed.SwipeMenuItem;
import unnamed.SwipeMenuListView;

/**
 * The row of buttons a swipe uncovers, one per menu entry; each button's id is its entry's index.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            // The id equals the item's index, so a click handler can map a button back to its menu
            // entry.
            button.setId(i);
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setBackgroundColor(Color.GRAY);
            button.setOnClickListener(this);
            // Each button is 200 px wide, not scaled by density, and fills the row's height.
            addView(button, new LayoutParams(200, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setLayout(SwipeMenuLayout layout) {
    }
}
