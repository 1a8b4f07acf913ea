/*
 * Creates a fragment that inflates one layout resource, chosen when the fragment is made.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An intro slide that shows the layout it was made with.
 */
public class IntroSlide extends Fragment {

    private static final String ARG_LAYOUT = "layout";

    public static IntroSlide newInstance(int layout) {
        IntroSlide slide = new IntroSlide();
        Bundle args = new Bundle();
        // Kept in the arguments so the layout id survives when the system recreates the fragment.
        args.putInt(ARG_LAYOUT, layout);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
    }
}
