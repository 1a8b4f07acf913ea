package unnamed;

/**
 * A list whose rows carry swipe menus (SwipeMenuExpandableListView is one); each SwipeMenuView
 * knows the list it belongs to.
 */
public interface SwipeMenuListView {
}
