/*
 * Robolectric test of swipe menus in SwipeMenuExpandableListView. The adapter has 2 groups of 2
 * children, and only the children of group 1 can swipe; the menu creator gives each child one
 * "Share" item. It takes the view of child 1 of group 1, a SwipeMenuLayout whose first child is
 * the menu view. A tap on the closed menu must reach no listener. The menu view's listener is then
 * wrapped to capture the menu it passes, the row is opened by a leftward drag, and the tapped item
 * must reach the list listener with its positions, title and index, leaving the row closed.
 */
package com.zenrolin.main.ExpandableListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ListRowHolder;
import unnamed.SwipeExpandableAdapter;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuCreator;
import unnamed.SwipeMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuExpandableListViewTest {

    /**
     * Builds a single event at the given x and a fixed y of 10, sends it straight to the view and
     * recycles it.
     */
    static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void swipeMenuClickReachesListenerWithRowPositions() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuExpandableListView list = new SwipeMenuExpandableListView(activity, null);
        // The menu is placed on the right side of the item.
        list.setmMenuStickTo(SwipeMenuExpandableListView.STICK_TO_ITEM_RIGHT_SIDE);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateGroupMenu(SwipeMenuItem menu) {
            }

            @Override
            public void onCreateChildMenu(SwipeMenuItem menu) {
                menu.title = "Share";
            }
        });
        final List<String> clicks = new ArrayList<String>();
        list.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenuItem menuItem, int index) {
                clicks.add(groupPosition + "/" + childPosition + " " + menuItem.title + " " + index);
                // Returns false; the test later asserts that the row is closed after the click.
                return false;
            }
        });
        list.setAdapter(new SwipeExpandableAdapter() {
            public int getGroupCount() { return 2; }
            public int getChildrenCount(int g) { return 2; }
            public Object getGroup(int g) { return g; }
            public Object getChild(int g, int c) { return c; }
            public long getGroupId(int g) { return g; }
            public long getChildId(int g, int c) { return c; }
            public boolean hasStableIds() { return false; }
            public boolean isChildSelectable(int g, int c) { return true; }
            public boolean isGroupSwipable(int g) { return false; }
            // Only children of group 1 can swipe, which is why the test uses child 1 of group 1.
            public boolean isChildSwipable(int g, int c) { return g == 1; }

            public ListRowHolder createGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
                return new ListRowHolder(new TextView(activity), false);
            }

            public ListRowHolder createChildView(int g, int c, boolean last, View convertView, ViewGroup parent) {
                TextView row = new TextView(activity);
                row.setText("row " + g + "/" + c);
                row.setClickable(true);
                return new ListRowHolder(row, false);
            }
        });
        // The list's adapter returns a SwipeMenuLayout for a child, with the menu view as its
        // first child.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
        SwipeMenuViewForExpandable menu = (SwipeMenuViewForExpandable) row.getChildAt(0);
        menu.getChildAt(0).performClick();
        assertTrue(clicks.isEmpty()); // closed menu: taps do nothing
        // the menu view hands its listener the menu it shows
        final SwipeMenuViewForExpandable.OnSwipeItemClickListenerForExpandable rowListener = menu.getOnSwipeItemClickListenerForExpandable();
        final SwipeMenu[] shown = new SwipeMenu[1];
        // The wrapper records the menu it is given and then forwards to the original listener, so
        // the click still reaches the list listener.
        menu.setOnSwipeItemClickListenerForExpandable((view, m, index) -> {
            shown[0] = m;
            rowListener.onItemClick(view, m, index);
        });

        // Down at 300, move to 200, up at 100: a 200 px drag to the left, which opens the menu.
        touch(row, MotionEvent.ACTION_DOWN, 300);
        touch(row, MotionEvent.ACTION_MOVE, 200);
        touch(row, MotionEvent.ACTION_UP, 100);
        assertTrue(row.isOpen());
        menu.getChildAt(0).performClick();
        // Group 1, child 1, title "Share" and item index 0, each recorded exactly once.
        assertEquals("[1/1 Share 0]", clicks.toString());
        assertEquals("Share", shown[0].getMenuItem(0).title);
        assertTrue(!row.isOpen());
    }
}
