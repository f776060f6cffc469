package com.syvoria.common;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the photo pager. The code names no effect, so pages keep the plain slide.
 */
public class ListenerH implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
    }
}
