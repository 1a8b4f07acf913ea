package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One entry of a row's swipe menu. A SwipeMenuCreator fills it in; an entry left without title and
 * icon is not shown.
 */
public class SwipeMenuItem {
    public String title;
    public Drawable icon;
    public int background = Color.GRAY;
    public int width = 200;
}
