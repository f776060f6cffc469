package com.syvoria.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ptz.PtzDirection;

/**
 * The round PTZ pad of the live view. A finger held on a side of the pad steers the camera that way:
 * onDirectionChanged with the side each time it changes, and with null when the finger comes back
 * to the middle or leaves the pad. A short tap on a side is onDirectionTapped with that side.
 */
public class LcCloudRudderView extends View {
    public interface RudderListener {
        void onTouchBegin();

        void onDirectionChanged(PtzDirection direction);

        void onTouchEnd();

        void onDirectionTapped(PtzDirection direction);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    private PtzDirection direction;
    /**
     * Set once a move comes after the tap timeout; from then on, the release ends steering and is
     * not a tap.
     */
    private boolean steering;

    public LcCloudRudderView(Context context) {
        this(context, null);
    }

    public LcCloudRudderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(isPressed() ? 0xFF90A4AE : 0xFF455A64);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }

    /** The side of the pad a point lies on, or null in the middle third. */
    private PtzDirection directionAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Radius of the dead zone, a sixth of the shorter side. On a 300 px pad, any point within
        // 50 px of the centre gives null.
        float middle = Math.min(getWidth(), getHeight()) / 6f;
        if (dx * dx + dy * dy < middle * middle) {
            return null;
        }
        // A tie, where |dx| equals |dy|, goes to Up or Down.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? PtzDirection.Left : PtzDirection.Right;
        }
        return dy < 0 ? PtzDirection.Up : PtzDirection.Down;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view handles touches as a plain View and reports nothing.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                invalidate();
                direction = null;
                steering = false;
                listener.onTouchBegin();
                // Returning true on DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Within the tap time a touch may still be a tap.
                if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getTapTimeout()) {
                    steering = true;
                    // steer reports only changes. Moving back into the middle reports null.
                    steer(directionAt(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                // A steering touch always ends with null, even if the finger is still on a side. A
                // tap is reported only on UP, never on CANCEL, and only outside the middle.
                if (steering) {
                    steer(null);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    PtzDirection tapped = directionAt(event.getX(), event.getY());
                    if (tapped != null) {
                        listener.onDirectionTapped(tapped);
                    }
                }
                // Called on every UP and CANCEL, after any tap or stop has been reported.
                listener.onTouchEnd();
                return true;
            default:
                return true;
        }
    }

    private void steer(PtzDirection side) {
        // Identity comparison suffices for enum values and null.
        if (side != direction) {
            direction = side;
            listener.onDirectionChanged(side);
        }
    }
}
