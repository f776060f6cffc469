/*
 * Draws the decorations of a horizontal row of tab views: a coloured bar under the selected tab, a
 * thin border along the bottom edge, and vertical dividers between neighbouring tabs. The owner
 * reports scroll progress through setSelectedPositionAndOffset. Each call invalidates the view, so
 * onDraw repaints the bar sliding and changing colour toward the next tab. Colours come from a
 * custom colorizer when one is set, otherwise from the built-in DefaultTabColorizer. Setting
 * indicator or divider colours drops the custom colorizer, so the defaults apply again.
 */
package com.syvoria.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

class SlidingTabStrip extends LinearLayout {
    /**
     * Height in pixels of the full-width line along the bottom edge, derived from 2dp in the
     * constructor.
     */
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    /**
     * Height in pixels of the selected-tab bar, derived from 8dp; the bottom border is drawn later
     * and covers its lowest rows.
     */
    private final int selectedIndicatorThickness;

    private final Paint selectedIndicatorPaint;
    /**
     * Fraction of the view height that each divider spans; onDraw clamps it to the range 0 to 1.
     */
    private final float dividerHeight;

    private final Paint dividerPaint;

    /**
     * When non-null, onDraw uses this instead of defaultTabColorizer.
     */
    private SlidingTabLayout.TabColorizer customTabColorizer;

    private final SlidingTabStrip.DefaultTabColorizer defaultTabColorizer;
    /**
     * Index of the child the bar starts from; with a positive positionOffset, onDraw also reads
     * the child at selectedPosition + 1, so this must index an existing child whenever there are
     * tabs.
     */
    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout, being a ViewGroup, skips onDraw by default; without this call none of
        // the strip's drawing would appear.
        this.setWillNotDraw(false);
        float density = this.getResources().getDisplayMetrics().density;

        // Retrieve the foreground colour from the theme
        int colorForeground;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        colorForeground = outValue.data;
        // An alpha of 38 out of 255 gives a border about 15% opaque in the theme's foreground
        // colour.
        int bottomBorderColor = withAlpha(colorForeground, (byte)38);
        defaultTabColorizer = new DefaultTabColorizer();
        defaultTabColorizer.setIndicatorColors(0xFF33B5E5);
        defaultTabColorizer.setDividerColors2(new int[]{withAlpha(colorForeground, (byte)32)});

        // Pixel sizes are truncated toward zero: at density 2.75 the border is (int)5.5 = 5 px and
        // the bar (int)22.0 = 22 px.
        this.bottomBorderThickness = (int)(2.0F * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(bottomBorderColor);
        this.selectedIndicatorThickness = (int)(8.0F * density);
        this.selectedIndicatorPaint = new Paint();

        this.dividerHeight = 0.5F;
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth((int)(1.0F * density));
    }

    /**
     * Mixes each channel linearly, weighting color1 by ratio and color2 by the remainder; alpha is
     * discarded, so the result is fully opaque. Example: ratio 0.25 with reds 200 and 40 gives
     * 200*0.25 + 40*0.75 = 80.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        float r = (float) Color.red(color1) * ratio + (float)Color.red(color2) * inverseRatio;
        float g = (float)Color.green(color1) * ratio + (float)Color.green(color2) * inverseRatio;
        float b = (float)Color.blue(color1) * ratio + (float)Color.blue(color2) * inverseRatio;
        return Color.rgb((int)r, (int)g, (int)b);
    }


    @ColorInt
    private static int withAlpha(@ColorInt int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Offset runs from 0 at the given tab toward 1 at the next; invalidate schedules the repaint
     * that moves the bar.
     */
    void setSelectedPositionAndOffset(int position, float offset) {
        this.selectedPosition = position;
        this.positionOffset = offset;
        this.invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.customTabColorizer = tabColorizer;
        this.invalidate();
    }

    /**
     * Clears the custom colorizer so these colours take effect; the array is stored as passed, and
     * divider positions wrap through it.
     */
    void setDividerColors(int... colors) {
        this.customTabColorizer = null;
        this.defaultTabColorizer.setDividerColors2(colors);
        this.invalidate();
    }

    /**
     * Same pattern as setDividerColors, but for the selected-tab bar.
     */
    void setIndicatorColors(int... colors) {
        this.customTabColorizer = null;
        this.defaultTabColorizer.setIndicatorColors(colors);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int tabCount = this.getChildCount();
        // Example: with the 0.5 fraction and a 48 px view, each divider is 24 px tall and starts
        // at (48 - 24) / 2 = 12.
        float dividerHeight = Math.min(Math.max(0.0F, this.dividerHeight), 1.0F);
        int dividerHeightPx = (int)(dividerHeight * (float)height);
        SlidingTabLayout.TabColorizer tabColorizer = this.customTabColorizer != null ? this.customTabColorizer : this.defaultTabColorizer;
        if (tabCount > 0) {
            View selectedTitle = this.getChildAt(this.selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // Interpolation runs only while moving toward a tab that exists; on the last tab the
            // bar stays on that tab alone.
            if (this.positionOffset > 0.0F && this.selectedPosition < this.getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    // Weighted by offset toward the next tab's colour: at 0.0 the current colour
                    // is kept, and it nears the next colour as offset approaches 1.
                    color = blendColors(nextColor, color, this.positionOffset);
                }

                View nextTitle = this.getChildAt(this.selectedPosition + 1);
                // Both edges move linearly between the two tabs: left 0, next left 100 and offset
                // 0.5 give 50.
                left = (int)(this.positionOffset * (float)nextTitle.getLeft() + (1.0F - this.positionOffset) * (float)left);
                right = (int)(this.positionOffset * (float)nextTitle.getRight() + (1.0F - this.positionOffset) * (float)right);
            }

            this.selectedIndicatorPaint.setColor(color);
            canvas.drawRect((float)left, (float)(height - this.selectedIndicatorThickness), (float)right, (float)height, this.selectedIndicatorPaint);
        }

        // Drawn after the bar, so the 2dp border paints over the bar's bottom rows.
        canvas.drawRect(0.0F, (float)(height - this.bottomBorderThickness), (float)this.getWidth(), (float)height, this.bottomBorderPaint);
        int separatorTop = (height - dividerHeightPx) / 2;

        // Stops one short, so a divider sits at each tab's right edge except the last: three tabs
        // give two dividers.
        for(int i = 0; i < tabCount - 1; ++i) {
            View child = this.getChildAt(i);
            this.dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine((float)child.getRight(), (float)separatorTop, (float)child.getRight(), (float)(separatorTop + dividerHeightPx), this.dividerPaint);
        }

    }

    /**
     * Colours are looked up by position modulo the array length, so one colour serves every tab;
     * with two colours, positions 0, 1 and 2 use colours 0, 1 and 0.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        private DefaultTabColorizer() {

        }

        @Override
        public final int getIndicatorColor(int position) {
            return this.indicatorColors[position % this.indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return this.dividerColors[position % this.dividerColors.length];
        }

        void setDividerColors2(int... colors) {
            this.dividerColors = colors;
        }

        void setIndicatorColors(int... colors) {
            this.indicatorColors = colors;
        }
    }
}
