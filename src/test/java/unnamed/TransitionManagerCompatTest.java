/*
 * Drives TransitionManagerCompat frame by frame on a vertical LinearLayout and checks that one
 * delayed transition animates a margin move, a view set GONE and an added view. Halfway through,
 * positions and alphas sit between start and end, and the hidden view stays visible where it was.
 * Later every view reaches its end value, the running list for the root empties and the root
 * leaves pendingSceneRoots. advance steps the main looper in 16 ms frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerCompatTest {

    /** Runs the frames of the next ms milliseconds. */
    private static void advance(int ms) {
        // Steps are whole 16 ms frames, so ms rounds up: advance(32) runs two frames, and
        // advance(20) also runs two, which is 32 ms.
        for (int i = 0; i < ms; i += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void beginDelayedTransitionAnimatesTheNextChangeOnce() {
        // While paused, the choreographer gives frames only as advance moves the looper's clock,
        // so each check sees a known time.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View moved = new View(activity);
        View hidden = new View(activity);
        root.addView(moved, new LinearLayout.LayoutParams(100, 100));
        root.addView(hidden, new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Lays out the starting state first, so the transition has start values to capture.
        advance(32);

        TransitionManagerCompat.beginDelayedTransition(root, null);
        // The second call on the same root must not add a second transition, as the count of one
        // below checks.
        TransitionManagerCompat.beginDelayedTransition(root, null);
        ((LinearLayout.LayoutParams) moved.getLayoutParams()).leftMargin = 200;
        moved.requestLayout();
        hidden.setVisibility(View.GONE);
        View added = new View(activity);
        root.addView(added, new LinearLayout.LayoutParams(100, 100));
        advance(160);

        // one transition runs, about half way through
        assertEquals(1, TransitionManagerCompat.getRunningTransitions().get(root).size());
        assertTrue(moved.getLeft() > 0 && moved.getLeft() < 200);
        assertTrue(added.getAlpha() > 0 && added.getAlpha() < 1);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertTrue(hidden.getAlpha() > 0 && hidden.getAlpha() < 1);
        // the hidden view fades where it was; the added one stands at once where it ends
        assertEquals(100, hidden.getTop());
        assertEquals(100, added.getTop());

        advance(320);
        assertEquals(200, moved.getLeft());
        assertEquals(1, added.getAlpha(), 0);
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(1, hidden.getAlpha(), 0);
        assertTrue(TransitionManagerCompat.getRunningTransitions().get(root).isEmpty());
        assertFalse(TransitionManagerCompat.pendingSceneRoots.contains(root));
    }
}
