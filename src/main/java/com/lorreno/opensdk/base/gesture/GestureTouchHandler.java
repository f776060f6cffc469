/*
 * Routes every touch of one play window through a GestureDetector and reports each recognised
 * gesture to the listener with that window's id. A long press is tracked in a flag so that its end
 * can be reported when the finger lifts or the gesture is cancelled.
 */
package com.lorreno.opensdk.base.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lorreno.opensdk.base.LCOpenSDK_TouchListener;
import com.lorreno.opensdk.base.PlayerController;

/**
 * Turns touches on a play window into the touch listener's calls for that window: a single tap
 * (onControlClick), a double tap (onWindowDBClick) and a long press (begin, and end when the finger
 * lifts).
 */
public class GestureTouchHandler implements View.OnTouchListener {
    private final int winID;
    private final PlayerController controller;
    private LCOpenSDK_TouchListener listener;
    private GestureDetector detector;
    /**
     * Set by onLongPress and cleared when the end is reported, so an end is only ever reported
     * after a begin.
     */
    private boolean longPressing;

    public GestureTouchHandler(int winID, PlayerController controller) {
        this.winID = winID;
        this.controller = controller;
    }

    public void setListener(LCOpenSDK_TouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without a listener the touch is not consumed, so the view handles it as usual.
        if (listener == null) {
            return false;
        }
        // Built on the first touch because it needs the view's context, then kept for every later
        // touch.
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    listener.onControlClick(winID, e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    listener.onWindowDBClick(winID, e.getX(), e.getY());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    longPressing = true;
                    listener.onWindowLongPressBegin(winID, 0, e.getX(), e.getY());
                }
            });
        }
        // Checked before the detector sees the event, so the end is reported on the same lift that
        // finishes the press.
        if (longPressing && (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            longPressing = false;
            listener.onWindowLongPressEnd(winID);
        }
        detector.onTouchEvent(event);
        // Consuming every event, including the first ACTION_DOWN, is what makes Android deliver
        // the rest of the gesture here.
        return true;
    }
}
