/*
 * A FrameLayout that reports every touch as unhandled, so neither it nor its children respond to
 * touches.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class NonTouchableFrameLayout extends FrameLayout {

    public NonTouchableFrameLayout(Context context) {
        super(context);
    }

    public NonTouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Because super is never called, children never receive an ACTION_DOWN, and the parent sends
     * this view none of the gesture's later events.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // This doesn't allow any touch events.
        return false;
    }
}
