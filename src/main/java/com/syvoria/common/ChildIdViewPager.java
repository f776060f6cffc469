package com.syvoria.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that leaves a swipe starting on one child (found by id in the activity, e.g. a
 * horizontal scroller) to that child; otherwise it pages as a ViewPager does.
 */
public class ChildIdViewPager extends ViewPager {
    private int childId;
    private Activity activity;

    public ChildIdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = activity != null && childId != 0 ? activity.findViewById(childId) : null;
        Rect rect = new Rect();
        if (child != null && child.isShown() && child.getGlobalVisibleRect(rect)
                && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
