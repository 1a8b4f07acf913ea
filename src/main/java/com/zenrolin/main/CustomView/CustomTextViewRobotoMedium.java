/*
 * A TextView that displays the Roboto-Medium font from the assets folder. All three constructors
 * call applyRobotoMediumFont after the superclass constructor has run. That public method builds a
 * new Typeface from the asset on every call.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewRobotoMedium extends TextView {
    public CustomTextViewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRobotoMediumFont();
    }

    public CustomTextViewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoMediumFont();
    }

    public CustomTextViewRobotoMedium(Context context) {
        super(context);
        applyRobotoMediumFont();
    }

    public void applyRobotoMediumFont(){
        // The asset is not loaded in the layout editor's preview, so the view shows the default
        // typeface there.
        if(!isInEditMode())
        {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        }
    }
}
