/*
 * Hosts a ScrollView and a bottom-pinned holder frame, and moves the single child of a
 * StickyViewContainer between the two depending on whether that container fits inside this view's
 * visible height. Once the inner ScrollChildView exists, every addView overload routes children
 * into it, so content declared in XML scrolls. updateStickyChild runs after each layout pass, on
 * each global layout while attached, and after each scroll, comparing window positions to decide
 * the move. Saved state bundles the super state with the hierarchy state of both the scroll view
 * and the holder.
 */
package nz.co.obretor.ondemand.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveza.core4.extensions.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

import nz.co.obretor.ondemand.R;


/**
 * Wraps its content in a ScrollView. While the {@link StickyViewContainer} with the configured id
 * lies below the visible area, its child is moved into a holder pinned to the bottom of this view.
 */
public final class StickyScrollView extends FrameLayout {
    public static final Companion Companion = new Companion();

    /**
     * Added second in init, so it draws above the scroll view; BOTTOM gravity and wrap-content
     * height pin it to the bottom edge. It starts GONE and is shown only while it holds the moved
     * child.
     */
    public FrameLayout stickyHolderView;
    public ScrollChildView scrollView;
    /**
     * Id searched for beneath this view; it stays 0 until set by the stickyViewContainer attribute
     * or by setStickyViewContainerId.
     */
    public int stickyViewContainerId;
    public OnNestedScrollListener nestedScrollListener;
    /**
     * Weak cache of the found container; a null or cleared reference makes getStickyViewContainer
     * search again.
     */
    public WeakReference<StickyViewContainer> cachedStickyViewContainer;
    /**
     * Kept as a single instance so the same object can be removed from the observer on detach.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> updateStickyChild();

    public StickyScrollView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    public final void setOnNestedScrollListener(@Nullable OnNestedScrollListener nestedScrollListener) {
        this.nestedScrollListener = nestedScrollListener;
    }

    @Nullable
    public final OnNestedScrollListener getOnNestedScrollListener() {
        return nestedScrollListener;
    }

    /**
     * Changing the id empties the holder and drops the cache, so the next update looks up the new
     * container. Setting the same id again does nothing.
     */
    public final void setStickyViewContainerId(@IdRes int id) {
        if (this.stickyViewContainerId != id) {
            this.stickyViewContainerId = id;
            if (this.stickyHolderView != null)
                this.stickyHolderView.removeAllViews();
            this.cachedStickyViewContainer = null;
        }
    }

    @Nullable
    private StickyViewContainer getStickyViewContainer() {
        // Falls back to findViewById when the cache is empty or its referent was collected. A null
        // lookup is cached too, but get() then returns null, so the search repeats on the next
        // call.
        StickyViewContainer result = null;
        if (this.cachedStickyViewContainer != null)
            result = this.cachedStickyViewContainer.get();

        if (result == null) {
            result = this.findViewById(this.stickyViewContainerId);
            this.cachedStickyViewContainer = new WeakReference<>(result);
        }
        return result;
    }

    public final void updateStickyChild() {
        StickyViewContainer stickyView = this.getStickyViewContainer();
        if (stickyView == null)
            return;

        // Both positions are in window coordinates, so subtracting gives the container's offset
        // from this view's top-left corner.
        Point baseOffset = ViewUtil.getLocationInWindow(this);
        Point stickyViewOffset = ViewUtil.getLocationInWindow(stickyView);
        stickyViewOffset.x -= baseOffset.x;
        stickyViewOffset.y -= baseOffset.y;

        // The container counts as off-screen when its top lies below the point where its full
        // height would still fit. With this view 800 high and the container 100 high, y 750
        // exceeds 700 and the child moves to the holder, while y 650 leaves it in place.
        if (stickyViewOffset.y > this.getHeight() - stickyView.getHeight()) {
            // Moves only when the container still has its child and the holder is empty, so
            // repeated calls while already stuck change nothing; only child 0 is moved.
            if (stickyView.getChildCount() > 0 && (this.stickyHolderView != null && this.stickyHolderView.getChildCount() == 0)) {
                View view = stickyView.getChildAt(0);
                stickyView.removeView(view);
                if (this.stickyHolderView != null) {
                    this.stickyHolderView.addView(view);
                }
                if (this.stickyHolderView != null) {
                    this.stickyHolderView.setVisibility(VISIBLE);
                }
            }
        } else if ((this.stickyHolderView != null ? this.stickyHolderView.getChildCount() : 0) > 0 && stickyView.getChildCount() == 0) {
            View view = this.stickyHolderView == null ? null : this.stickyHolderView.getChildAt(0);
            if (this.stickyHolderView != null) {
                this.stickyHolderView.removeView(view);
            }
            if (this.stickyHolderView != null) {
                this.stickyHolderView.setVisibility(GONE);
            }
            stickyView.addView(view);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Parcelable state) {
        // Unwraps the super state only when the incoming state is the Bundle built by
        // onSaveInstanceState; any other Parcelable passes straight through and the nested
        // restores are skipped.
        super.onRestoreInstanceState(state instanceof Bundle ? ((Bundle) state).getParcelable("save_super_state") : state);

        if (!(state instanceof Bundle)) {
            return;
        }

        if (this.scrollView != null)
            this.scrollView.restoreHierarchyState(((Bundle) state).getSparseParcelableArray("save_scroll_view"));
        if (this.stickyHolderView != null)
            this.stickyHolderView.restoreHierarchyState(((Bundle) state).getSparseParcelableArray("save_holder_view"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Always returns a Bundle. If either child view is null, requireNonNull throws, the
        // exception is swallowed, and the bundle keeps the super state plus any entries written
        // before the failing check.
        Bundle savedState = new Bundle();
        savedState.putParcelable("save_super_state", super.onSaveInstanceState());
        try {
            if (savedState instanceof Bundle) {
                Objects.requireNonNull(this.scrollView);

                SparseArray<Parcelable> scrollContainerState = new SparseArray<>();
                this.scrollView.saveHierarchyState(scrollContainerState);
                savedState.putSparseParcelableArray("save_scroll_view", scrollContainerState);

                Objects.requireNonNull(this.stickyHolderView);

                SparseArray<Parcelable> stickyViewState = new SparseArray<>();
                this.stickyHolderView.saveHierarchyState(stickyViewState);
                savedState.putSparseParcelableArray("save_holder_view", stickyViewState);
            }
        } catch (Exception e) {
            // ignore
        }
        return savedState;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers for every global layout while attached, and runs one update immediately so the
        // current position is applied at once.
        getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        this.updateStickyChild();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the same listener instance that was added on attach, so the observer stops
        // calling updateStickyChild once this view is detached.
        getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
    }

    public final void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Both internal children are added while scrollView is still null, so the overridden
        // addView falls through to FrameLayout instead of nesting them in the scroll view.
        // scrollView is assigned only after both are added.
        ScrollChildView scrollChildView = new ScrollChildView(context);
        this.addView(scrollChildView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.stickyHolderView = new FrameLayout(context);
        this.addView(this.stickyHolderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (this.stickyHolderView != null) {
            this.stickyHolderView.setVisibility(GONE);
        }
        this.cachedStickyViewContainer = null;
        this.scrollView = scrollChildView;

        // Reads the stickyViewContainer reference attribute, where 0 means absent and leaves the
        // id unset. The TypedArray is recycled in finally even if reading fails.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.StickyScrollView, defStyle, 0);
        try {
            int newViewContainerId = styledAttributes.getResourceId(R.styleable.StickyScrollView_stickyViewContainer, 0);
            if (newViewContainerId != 0) {
                this.setStickyViewContainerId(newViewContainerId);
            }
        } finally {
            styledAttributes.recycle();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Posted rather than called directly, so the update runs after the current layout pass
        // completes.
        this.post(this::updateStickyChild);
    }

    /**
     * Each addView overload forwards to the inner scroll view once init has set it, so inflated
     * children land inside the scrolling area.
     */
    @Override
    public void addView(@NonNull View child) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null)
            scrollView.addView(child);
        else
            super.addView(child);
    }

    @Override
    public void addView(@NonNull View child, int index) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null)
            scrollView.addView(child, index);
        else
            super.addView(child, index);
    }

    @Override
    public void addView(@NonNull View child, int width, int height) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null)
            scrollView.addView(child, width, height);
        else
            super.addView(child, width, height);
    }

    @Override
    public void addView(@NonNull View child, @NonNull ViewGroup.LayoutParams params) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null)
            scrollView.addView(child, params);
        else
            super.addView(child, params);
    }

    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        ScrollView scrollView = this.scrollView;
        if (scrollView != null)
            scrollView.addView(child, index, params);
        else
            super.addView(child, index, params);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Inner ScrollView that reports each scroll change to the outer view's listener as new and old
     * vertical offsets, then posts a sticky update.
     */
    public final class ScrollChildView extends ScrollView {
        public ScrollChildView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            super.onScrollChanged(left, top, oldLeft, oldTop);

            OnNestedScrollListener listener = StickyScrollView.this.getOnNestedScrollListener();
            if (listener != null)
                listener.onNestedScroll(top, oldTop);
            StickyScrollView.this.post(StickyScrollView.this::updateStickyChild);
        }
    }

    /**
     * Receives the inner scroll view's current and previous vertical scroll positions on every
     * scroll change.
     */
    public interface OnNestedScrollListener {
        void onNestedScroll(int scrollY, int oldScrollY);
    }
}
