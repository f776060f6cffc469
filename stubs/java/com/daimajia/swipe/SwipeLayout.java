package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the swipe-row library (not served): a row whose surface (its last child) lies over its actions
 * (the children below it); open (or a sideways swipe) uncovers the actions, close covers them again.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final GestureDetector swipe = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            if (Math.abs(vx) > Math.abs(vy)) open(true);
            return false;
        }
    });

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        swipe.onTouchEvent(event);
        return false;
    }

    public void close() {
        surface().setVisibility(View.VISIBLE);
    }

    /**
     * The smooth flag is ignored: the library slides the surface aside, but this stub only hides
     * it.
     */
    public void open(boolean smooth) {
        surface().setVisibility(View.INVISIBLE);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }
}
