package com.zenrolin.main.ExpandableListView;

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
    protected final SwipeMenu menu;
    protected final SwipeMenuListView listView;

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        this.menu = menu;
        this.listView = listView;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setId(i);
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            button.setBackgroundColor(item.background);
            button.setOnClickListener(this);
            addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setLayout(SwipeMenuLayout layout) {
    }
}
