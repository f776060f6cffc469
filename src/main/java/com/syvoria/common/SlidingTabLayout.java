/*
 * Shows a horizontally scrolling row of tabs, one per ViewPager page, and keeps that row in step
 * with the pager. setViewPager clears the strip, installs an internal page listener on the pager
 * and builds one tab per adapter page. Tab clicks move the pager. Pager scrolling moves the
 * indicator in SlidingTabStrip and scrolls the row so the current tab stays near the left edge.
 * Pager events are passed on to a listener set with setOnPageChangeListener, and tab changes tell
 * the hosting MainActivity whether the first tab is active.
 */
package com.syvoria.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvoria.unica.MainActivity;

public class SlidingTabLayout extends HorizontalScrollView {
    private final SlidingTabStrip tabStrip;
    private int storedIndex = -1;
    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager viewPager;
    private int titleOffset;
    private MainActivity activity;
    private int tabLayoutResId;
    private int tabTitleResId;

    private View firstTab;

    /**
     * The context must be a MainActivity, since the cast throws ClassCastException otherwise; the
     * three-argument constructor has already made the same assignment.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        activity = (MainActivity) context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        activity = (MainActivity) context;

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts 24 dp to pixels, so at density 2.0 the offset is 48 px.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public View getFirstTab() {
        return firstTab;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Brings the pager's current tab into view when the layout is attached, for example when a
        // pager was set before attachment.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }


    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }


    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }


    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setIndicatorColors(colors);
    }

    public void setStoredIndex(int index) {
        storedIndex = index;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again does not duplicate tabs; a null pager
        // leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already set on the pager; other code receives pager events by
            // registering through this class instead.
            viewPager.setOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }


    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores positions with no matching tab, such as events that arrive before the strip
            // is populated.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            if (position == 0) {
                activity.setHomeTabActive(true);
            } else {
                activity.setHomeTabActive(false);
            }

            tabStrip.setSelectedPositionAndOffset(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Adds the part of the tab already passed: halfway (0.5) past a 200 px tab scrolls 100
            // px further.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the indicator,
            // so only a selection made at rest moves the indicator and scroll here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedPositionAndOffset(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

    }

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private void populateTabStrip() {
        final androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A custom tab layout is used only when its resource id is non-zero; otherwise a
            // default bold TextView is made, and a tab that is itself a TextView serves as its own
            // title.
            if (tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleResId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // The first tab is kept for getFirstTab.
            if (i == 0) {
                firstTab = tabView;
            }
            tabStrip.addView(tabView);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest sits flush left. Any other tab, or the first one while moving,
            // leaves titleOffset pixels before it: a tab whose left edge is at 300 px, with a 48
            // px offset, scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child or are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }


    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab's position by identity among the strip's children, resets
            // storedIndex to -1, moves the pager and reports whether position 0 is now active.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    storedIndex = -1;
                    viewPager.setCurrentItem(i);
                    activity.setHomeTabActive(i == 0);
                    return;
                }
            }
        }
    }

}
