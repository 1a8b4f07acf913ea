/*
 * An AutoCompleteTextView that shows the Bariol_Bold.otf font from the app's assets. Each of its
 * three constructors lets the superclass build the view first, then creates a new Typeface from
 * that asset and applies it, so instances inflated from XML get the font as well as those built in
 * code.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutocompleteTextWithFont extends AutoCompleteTextView
{
    public AutocompleteTextWithFont(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        // createFromAsset reads the asset again on every construction, and throws a
        // RuntimeException if the file is not in assets.
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
    public AutocompleteTextWithFont(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
    public AutocompleteTextWithFont(Context context)
    {
        super(context);
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
}
