/*
 * Checks the rate prompt through MainActivity launches in Robolectric: each test starts from a
 * stored launch count of 3 in the "rate_prompt" preferences, launches twice and expects the prompt
 * only on the second launch. One test follows the rate-now button to the store intent, the other
 * follows the never button to a stopped prompt and a "done" flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrolin.main.Launcher;
import com.zenrolin.main.MainActivity;
import com.zenrolin.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt, shown on every fifth launch of the browser. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private SharedPreferences counts;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.offlineWithDownloadService("ZoomAnimationActivity");
        counts = app.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
        // commit writes the count at once, so it is in place before the first activity is built.
        counts.edit().putInt("launches", 3).commit();
    }

    private Dialog launch() {
        // Clearing the shadow's latest dialog keeps a dialog from an earlier launch from being
        // taken for this launch's one.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the newest dialog is showing and holds the rate-now button, so any other
        // dialog does not count as the prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnRateNow) != null ? dialog : null;
    }

    @Test
    public void fifthLaunchPromptsAndRateNowOpensTheStorePage() {
        assertEquals(null, launch());
        Dialog prompt = launch();
        prompt.findViewById(R.id.btnRateNow).performClick();
        assertFalse(prompt.isShowing());
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenrolin.main", store.getDataString());
    }

    @Test
    public void neverStopsThePrompt() {
        launch();
        Dialog prompt = launch();
        prompt.findViewById(R.id.btnNeverRemind).performClick();
        assertFalse(prompt.isShowing());
        // With 9 stored, the next launch is the tenth, a fifth launch that would prompt if the
        // never choice had not stopped it.
        counts.edit().putInt("launches", 9).commit();
        assertEquals(null, launch());
        assertTrue(counts.getBoolean("done", false));
    }
}
