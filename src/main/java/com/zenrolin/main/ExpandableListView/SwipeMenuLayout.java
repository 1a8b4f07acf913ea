/*
 * Stacks a row's content view over its menu in a FrameLayout and opens the menu by sliding the
 * content sideways by the menu's width. Touch handling claims a gesture once the pointer has moved
 * horizontally further than the touch slop and further than it moved vertically. On release the
 * swipe direction opens or closes the menu. Every change goes through setOpen, which then calls
 * onOpenChanged for subclasses.
 */
package com.zenrolin.main.ExpandableListView;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A swipable row: the row's own view over its menu. A horizontal swipe towards the menu's far side
 * slides the row aside and uncovers the menu; a swipe back covers it again.
 */
public class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private final SwipeMenuView menuView;
    private final boolean menuOnRight;
    private final int touchSlop;
    private float downX, downY;
    private boolean open;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView, int menuStickTo) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        // Any menuStickTo other than STICK_TO_ITEM_RIGHT_SIDE puts the menu on the left.
        menuOnRight = menuStickTo == SwipeMenuExpandableListView.STICK_TO_ITEM_RIGHT_SIDE;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        menuView.setLayout(this);
        // Hidden until opened, so it neither shows nor takes taps behind the content.
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                menuOnRight ? Gravity.RIGHT : Gravity.LEFT));
        // Added after the menu so it is drawn on top of it.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        this.open = open;
        menuView.setVisibility(open ? VISIBLE : INVISIBLE);
        int width = menuView.getWidth();
        // Before the first layout the width is 0; measuring with unspecified specs gives the width
        // the buttons ask for, so two 200 px buttons give 400.
        if (width == 0) {
            menuView.measure(0, 0);
            width = menuView.getMeasuredWidth();
        }
        // A right-side menu moves the content left, to -400 in that example; a left-side menu
        // moves it right, to +400; closing returns it to 0.
        contentView.setTranslationX(open ? (menuOnRight ? -width : width) : 0);
        onOpenChanged(open);
    }

    /** Called after the menu opened or closed. */
    protected void onOpenChanged(boolean open) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // Takes the gesture from the children only for a mainly horizontal move past the slop,
            // so vertical scrolls stay with the list.
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // With the menu on the right, a leftward swipe (dx < 0) opens and a rightward one
            // closes; the left side is the mirror image. Moves within the slop leave the state
            // unchanged.
            if (Math.abs(dx) > touchSlop)
                setOpen(menuOnRight == dx < 0);
        }
        // Consumes every event so the UP arrives here after the DOWN.
        return true;
    }
}
