/*
 * A ScrollView that moves a sticky view from a live video player activity as its content scrolls,
 * and can block touch scrolling and focus moves. On each scroll change, onScrollChanged casts the
 * registered listener to ScrollTarget and uses its id to pick the activity class whose stickyView
 * and stickyDisabled flag it reads. scrollingEnabled, set through setScrollingEnabled, is checked
 * only when a gesture starts. The two focus overrides keep focus from being given to views inside
 * the scroll content.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import callbacks.ScrollTarget;

import java.util.ArrayList;

import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity;
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivityNew;

public final class OnScrollToScrollView extends ScrollView {

    /**
     * A marker interface with no methods, and its Direction enum is only used locally. Whatever
     * object is registered must also be a ScrollTarget, or the cast in onScrollChanged throws
     * ClassCastException.
     */
    public interface ScrollToListener {
        enum Direction {
            UP, DOWN
        }
    }

    /**
     * Null turns the sticky handling off entirely.
     */
    public ScrollToListener listener;
    /**
     * Read only on ACTION_DOWN, so changing it mid-gesture affects only the next gesture.
     */
    public boolean scrollingEnabled = true;

    public OnScrollToScrollView(Context context) {
        super(context);
    }

    public OnScrollToScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollToScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            ScrollToListener.Direction direction = t < oldt ? ScrollToListener.Direction.UP : ScrollToListener.Direction.DOWN;
            // The listener is the callback registered by one of the live player activities.
            ScrollTarget target = (ScrollTarget) listener;
            // Id 18 selects LiveVideoPlayerActivity, and any other id is taken as
            // LiveVideoPlayerActivityNew, so target.target must be of the matching class.
            switch (target.id) {
                case 18: {
                    LiveVideoPlayerActivity activity = (LiveVideoPlayerActivity) target.target;
                    if (!activity.stickyDisabled) {
                        View view = activity.stickyView;
                        if (view != null) {
                            // The Y translation is set to the new top scroll offset t: after
                            // scrolling 240 px down it is 240, and back at the top it is 0.
                            // bringToFront then draws the view above the siblings it now overlaps.
                            view.setTranslationY(t);
                            view.bringToFront();
                        }
                    }
                    break;
                }
                default: {
                    LiveVideoPlayerActivityNew activity = (LiveVideoPlayerActivityNew) target.target;
                    if (!activity.stickyDisabled) {
                        View view = activity.stickyView;
                        if (view != null) {
                            view.setTranslationY(t);
                            view.bringToFront();
                        }
                    }
                    break;
                }
            }
        }
    }

    public void setOnScrollToListener(final ScrollToListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false for the down event leaves the gesture unhandled, so ScrollView gets none
        // of its later events and cannot start a drag from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return scrollingEnabled ? super.onTouchEvent(event) : false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, the down event is not intercepted, so children can still claim it.
        // Later events of that gesture still pass through ScrollView's own interception.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return scrollingEnabled ? super.onInterceptTouchEvent(event) : false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setScrollingEnabled(final boolean enabled) {
        this.scrollingEnabled = enabled;
    }

    /**
     * This works together with getFocusables below to keep focus from landing on any view inside
     * the scroll content.
     */
    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Report focus as handled without giving it to a descendant.
        return true;
    }

    @Override
    public ArrayList<View> getFocusables(int direction) {
        // No focusable views are reported for this scroll view.
        return new ArrayList<View>();
    }
}
