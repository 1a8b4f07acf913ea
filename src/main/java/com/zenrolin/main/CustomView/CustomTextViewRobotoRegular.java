/*
 * A TextView that displays the Roboto-Regular font from the assets folder. All three constructors
 * call applyRobotoRegularFont after the superclass constructor has run. That public method creates
 * a new Typeface from the asset on every call.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewRobotoRegular extends TextView {
    public CustomTextViewRobotoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRobotoRegularFont();
    }

    public CustomTextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoRegularFont();
    }

    public CustomTextViewRobotoRegular(Context context) {
        super(context);
        applyRobotoRegularFont();
    }

    public void applyRobotoRegularFont(){
        // The layout editor's preview skips the asset load, so the view keeps the default typeface
        // there.
        if(!isInEditMode()){
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        }
    }
}
