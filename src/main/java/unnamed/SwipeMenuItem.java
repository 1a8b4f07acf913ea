package unnamed;

/**
 * One entry of a row's swipe menu. A SwipeMenuCreator fills it in; an entry left without a title
 * is not shown.
 */
public class SwipeMenuItem {
    public String title;
}
