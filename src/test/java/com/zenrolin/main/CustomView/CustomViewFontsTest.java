/*
 * Creates each custom text view, and a tab in the custom tab layout, with an AppCompat-themed
 * context and checks which font file each one uses. fontOf reads a view's typeface through
 * Robolectric's ShadowTypeface, whose font description records the asset path the typeface was
 * loaded from. The class runs in legacy graphics mode, which is where that description is kept.
 */
package com.zenrolin.main.CustomView;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CustomViewFontsTest {

    private static String fontOf(TextView view) {
        Typeface typeface = view.getTypeface();
        // The family name is the asset path given when the typeface was created, such as
        // "fonts/Lato-Light.ttf".
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    @Test
    public void eachViewSetsItsFontFromAssets() {
        // Wraps the application in an AppCompat theme, which the support-library views need.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.support.design.R.style.Theme_AppCompat_Light);
        assertEquals("fonts/Lato-Light.ttf", fontOf(new CustomTextViewLatoLight(context)));
        assertEquals("fonts/Lato-Regular.ttf", fontOf(new CustomTextViewLatoRegular(context)));
        assertEquals("fonts/Roboto-Medium.ttf", fontOf(new CustomTextViewRobotoMedium(context)));
        assertEquals("fonts/Roboto-Regular.ttf", fontOf(new CustomTextViewRobotoRegular(context)));
        // These two views load their font from the assets root rather than from "fonts/".
        assertEquals("Bariol_Bold.otf", fontOf(new TextViewWithFont(context)));
        assertEquals("Bariol_Bold.otf", fontOf(new AutocompleteTextWithFont(context)));

        CustomTabLayout tabs = new CustomTabLayout(context);
        tabs.addTab(tabs.newTab().setText("One"));
        // Takes the first child's first child as the tab's view; the loop keeps the last TextView
        // among its children as the title.
        ViewGroup tabView = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0);
        TextView title = null;
        for (int i = 0; i < tabView.getChildCount(); i++) {
            if (tabView.getChildAt(i) instanceof TextView) {
                title = (TextView) tabView.getChildAt(i);
            }
        }
        assertEquals("One", title.getText().toString());
        // The tab title gets the Roboto Medium font rather than the theme's default.
        assertEquals("fonts/Roboto-Medium.ttf", fontOf(title));
    }
}
