package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zenrolin.main.R;

/**
 * Asks the user to rate the app on every LAUNCHES_PER_PROMPT-th launch until they rate it or choose
 * never. The prompt's buttons call the activity's layout handlers, which call rateNow() or
 * neverRemind().
 */
public class RatePrompt {

    private static final int LAUNCHES_PER_PROMPT = 5;

    private final Context context;
    private final SharedPreferences prefs;
    private boolean started = false;
    private boolean shown = false;
    private Dialog dialog;

    public RatePrompt(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    /** Counts one launch per screen created. */
    public void start() {
        if (!started) {
            started = true;
            prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).commit();
        }
    }

    /** Shows the prompt once on a launch that the rule picks. */
    public void resume() {
        int launches = prefs.getInt("launches", 0);
        if (!shown && !prefs.getBoolean("done", false) && launches > 0 && launches % LAUNCHES_PER_PROMPT == 0) {
            shown = true;
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.rate_prompt);
            dialog.show();
        }
    }

    /** Opens the app's store page and stops the prompt. */
    public void rateNow() {
        neverRemind();
        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /** Stops the prompt for good. */
    public void neverRemind() {
        prefs.edit().putBoolean("done", true).commit();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
