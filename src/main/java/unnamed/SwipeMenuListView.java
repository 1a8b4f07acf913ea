package unnamed;

/**
 * A list whose rows carry swipe menus (SwipeMenuExpandableListView is one).
 */
public interface SwipeMenuListView {
}
