package unnamed;

/**
 * Fills in the swipe menu entry of a swipable group or child row.
 */
public interface SwipeMenuCreator {
    void onCreateGroupMenu(SwipeMenuItem menu);

    void onCreateChildMenu(SwipeMenuItem menu);
}
