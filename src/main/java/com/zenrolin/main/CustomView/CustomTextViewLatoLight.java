/*
 * A TextView that displays the Lato-Light font from the assets folder. All three constructors call
 * applyLatoLightFont once the superclass setup is done. The method is public, and each call
 * creates a new Typeface from the asset.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewLatoLight extends TextView {
    public CustomTextViewLatoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyLatoLightFont();
    }

    public CustomTextViewLatoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLatoLightFont();
    }

    public CustomTextViewLatoLight(Context context) {
        super(context);
        applyLatoLightFont();
    }

    public void applyLatoLightFont(){
        // In the layout editor's preview the asset is not loaded, so the preview shows the default
        // font.
        if(!isInEditMode()){
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf"));
        }
    }
}
