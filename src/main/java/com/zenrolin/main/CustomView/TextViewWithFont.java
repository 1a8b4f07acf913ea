/*
 * A plain TextView that uses the Bariol_Bold.otf font from the app's assets. Each of the three
 * constructors lets TextView finish its own setup, then creates a Typeface from that asset and
 * applies it. This covers views inflated from XML as well as those built in code.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithFont extends TextView
{
    public TextViewWithFont(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        // A new Typeface is read from the asset on every construction. A missing file makes
        // createFromAsset throw.
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
    public TextViewWithFont(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
    public TextViewWithFont(Context context)
    {
        super(context);
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"Bariol_Bold.otf");
        setTypeface(tf);
    }
}
