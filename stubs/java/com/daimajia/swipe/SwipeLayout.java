package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for AndroidSwipeLayout's SwipeLayout (not served): the last child is the surface over
 * the first (the actions). A tap on the surface opens it (shows the actions); l() closes it.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View surface = getChildAt(getChildCount() - 1);
        surface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                surface.setVisibility(INVISIBLE);
            }
        });
    }

    /** Closes the layout: the surface covers the actions again. */
    public void l() {
        getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
    }
}
