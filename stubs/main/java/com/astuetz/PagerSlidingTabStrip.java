/*
 * Stand-in for the PagerSlidingTabStrip library (com.astuetz), which no registry serves. The app
 * names the type only (util/QuickReturnInterface.getTabs), so this is a plain horizontally
 * scrolling view, inflatable from XML, with no tab members.
 */
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
