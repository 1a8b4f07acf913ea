/*
 * A TextView that displays the Lato-Regular font from the assets folder. All three constructors
 * call applyLatoRegularFont after the superclass constructor returns. That public method creates a
 * new Typeface from the asset each time it is called.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewLatoRegular extends TextView {
    public CustomTextViewLatoRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLatoRegularFont();
    }

    public CustomTextViewLatoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLatoRegularFont();
    }

    public CustomTextViewLatoRegular(Context context) {
        super(context);
        applyLatoRegularFont();
    }

    public void applyLatoRegularFont(){
        // Inside the layout editor's preview the font is skipped, and the view falls back to the
        // default typeface.
        if(!isInEditMode()){
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Regular.ttf"));
        }
    }
}
