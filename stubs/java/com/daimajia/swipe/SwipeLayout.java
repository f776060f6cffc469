package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe-row library (not served): a row whose surface (its last child) lies over its actions
 * (the children below it); open uncovers the actions.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(boolean smooth) {
        surface().setVisibility(View.INVISIBLE);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }
}
