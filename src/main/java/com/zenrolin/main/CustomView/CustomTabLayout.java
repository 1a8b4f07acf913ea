/*
 * A TabLayout that sets the Roboto-Medium font from the assets folder on the titles of tabs added
 * through addTab(Tab). Each constructor loads the typeface into a field after the superclass has
 * finished. addTab then lets TabLayout create and insert the tab view, finds that view, and
 * restyles its text.
 */
package com.zenrolin.main.CustomView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomTabLayout extends TabLayout {

        /**
         * Loaded once per instance by every constructor. It is reused for each added tab.
         */
        private Typeface typeface;

        public CustomTabLayout(Context context) {
            super(context);
            loadTypeface();
        }

        public CustomTabLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            loadTypeface();
        }

        public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            loadTypeface();
        }

        private void loadTypeface()
        {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        }



        @Override
        public void addTab(Tab tab) {
            super.addTab(tab);
            // The first child is treated as the container of tab views, indexed by the tab's
            // position. This lookup works only after super.addTab has inserted the tab.
            ViewGroup mainView = (ViewGroup) getChildAt(0);
            ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
            int tabChildCount = tabView.getChildCount();
            // Only direct children are scanned, so a TextView nested deeper inside the tab view
            // keeps its old font.
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = tabView.getChildAt(i);
                // Typeface.NORMAL keeps the loaded font's own weight rather than asking for a
                // synthetic bold or italic.
                if (tabViewChild instanceof TextView) {

                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);

                }
            }
        }
    }
