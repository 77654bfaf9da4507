package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.mediacontroller.animator.PreviewAnimator;
import com.brightcove.player.mediacontroller.animator.PreviewAnimatorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of {@link PreviewThumbnailView} based on {@link BrightcoveSeekBar}.
 */
public class BrightcovePreviewSeekBar extends BrightcoveSeekBar implements PreviewThumbnailView {

    /**
     * Preview flag, separate from the view's own enabled state; in this class it is only written
     * by setPreviewEnabled.
     */
    private boolean mEnabled;
    @Nullable
    private PreviewAnimator mPreviewAnimator;
    /**
     * Guards showPreview/hidePreview so the animator's show() and hide() run only on an actual
     * state change.
     */
    private boolean mShowing;
    @Nullable
    private ViewGroup mPreviewParent;
    @NonNull
    private final ThumbnailView mThumbnailView;
    @Nullable
    private DefaultPreviewChangeListener mDefaultPreviewChangeListener;
    @NonNull
    private PreviewLoader mPreviewLoader;
    /**
     * Dispatch order is insertion order. Listeners must not add or remove listeners from inside a
     * callback, because the fail-fast ArrayList iteration would throw
     * ConcurrentModificationException.
     */
    private List<OnPreviewChangeListener> mOnPreviewChangeListeners;

    public BrightcovePreviewSeekBar(final Context context) {
        this(context, null);
    }

    public BrightcovePreviewSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightcovePreviewSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view has no parent yet during construction and attachToRoot is false, so the
        // thumbnail stays detached until attachPreviewFrameLayout adds it.
        mThumbnailView = (ThumbnailView)LayoutInflater.from(context).inflate(R.layout.thumbnail_layout, (ViewGroup)getParent(),false);
        mOnPreviewChangeListeners = new ArrayList<>();
        // The preview starts enabled only if the seek bar itself is enabled at construction time.
        setPreviewEnabled(isEnabled());
        mPreviewLoader = PreviewLoader.EMPTY;
    }

    /**
     * Adds an {@link OnPreviewChangeListener} to this view.
     * All the registered {@link OnPreviewChangeListener}s will receive the events
     * in the order they have been added.
     *
     * @throws NullPointerException if {@code onPreviewChangeListener} is {@code null}
     */
    @Override
    public void addOnPreviewChangeListener(@NonNull final OnPreviewChangeListener onPreviewChangeListener) {
        Objects.requireNonNull(onPreviewChangeListener, "OnPreviewChangeListener must not be null");
        // Duplicates are ignored, so a listener gets each event once however often it is added.
        if (!mOnPreviewChangeListeners.contains(onPreviewChangeListener)) {
            mOnPreviewChangeListeners.add(onPreviewChangeListener);
        }
    }

    /**
     * Attaches a {@link ThumbnailView} to the specified layout.
     * The attached {@link ThumbnailView} instance will belong to the layout passed in
     * and can be retrieved using {@link #getThumbnailView()} to use in other seek points.
     * After executing this method, this view will be enabled. You
     * can enable/disable the preview via {@link #setPreviewEnabled(boolean)}.
     *
     * @param previewParent {@link FrameLayout} that will contain the thumbnail.
     *                        Cannot be {@code null}.
     * @param controlBar {@link BrightcoveControlBar} cannot be {@code null}.
     */
    @Override
    public void attachPreviewFrameLayout(@NonNull FrameLayout previewParent, @NonNull BrightcoveControlBar controlBar) {
        // Call reset() before attaching again: addView throws if the thumbnail already has a
        // parent.
        mPreviewParent = previewParent;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mThumbnailView.getThumbnailWidth(), mThumbnailView.getThumbnailHeight());
        previewParent.addView(mThumbnailView, layoutParams);
        mPreviewAnimator = new PreviewAnimatorImpl(previewParent, this, controlBar);
        // Drops the listener from an earlier attach so repeated attaches do not stack default
        // listeners.
        if (mDefaultPreviewChangeListener != null) {
            removeOnPreviewChangeListener(mDefaultPreviewChangeListener);
        }
        mDefaultPreviewChangeListener = new DefaultPreviewChangeListener(mThumbnailView, mPreviewAnimator);
        // Carries over a loader set before attach; otherwise the new listener would start with
        // PreviewLoader.EMPTY.
        mDefaultPreviewChangeListener.setPreviewLoader(mPreviewLoader);
        addOnPreviewChangeListener(mDefaultPreviewChangeListener);
        // Hidden until the first drag calls showPreview.
        mThumbnailView.setVisibility(INVISIBLE);
        // This is the view's setEnabled, not setPreviewEnabled; mEnabled is left as it was.
        setEnabled(true);
    }

    /**
     * Gets the {@link ThumbnailView} associated to this view.
     *
     * @return the {@link ThumbnailView}
     */
    @Override
    @NonNull
    public ThumbnailView getThumbnailView() {
        return mThumbnailView;
    }

    /**
     * Hides the {@link ThumbnailView}.
     */
    @Override
    public void hidePreview() {
        // No-op before attach or after reset, when there is no animator.
        if (mShowing && mPreviewAnimator != null) {
            mPreviewAnimator.hide();
            mShowing = false;
        }
    }

    /**
     * @return true if the preview is enabled
     */
    @Override
    public boolean isPreviewEnabled() {
        return mEnabled;
    }

    /**
     * @return true if the preview is being shown
     *
     * @see #showPreview()
     * @see #hidePreview()
     */
    @Override
    public boolean isShowingPreview() {
        return mShowing;
    }

    /**
     * This callback method is invoked when the Brightcove SeekBar is seeked
     * to another position.
     *
     * @param brightcoveSeekBar {@link BrightcoveSeekBar} that triggered the change.
     * @param progress new position.
     * @param fromUser {@code true} if it is triggered from user, {@code false} otherwise.
     */
    @Override
    public void onBrightcoveProgressChanged(SeekBar brightcoveSeekBar, int progress, boolean fromUser) {
        // Fires for programmatic progress changes too; fromUser lets listeners tell them apart.
        for (OnPreviewChangeListener previewChangeListener : mOnPreviewChangeListeners) {
            previewChangeListener.onPreview(this, progress, fromUser);
        }
    }

    /**
     * This callback method is invoked when the user starts dragging the thumb
     * of the Brightcove SeekBar.
     *
     * @param brightcoveSeekBar {@link BrightcoveSeekBar}.
     */
    @Override
    public void onBrightcoveStartTrackingTouch(final SeekBar brightcoveSeekBar) {
        for (OnPreviewChangeListener previewChangeListener : mOnPreviewChangeListeners) {
            previewChangeListener.onStartPreview(this, brightcoveSeekBar.getProgress());
        }
    }

    /**
     * This callback method is invoked when the user stops dragging the thumb
     * of the Brightcove SeekBar.
     *
     * @param brightcoveSeekBar {@link BrightcoveSeekBar}.
     */
    @Override
    public void onBrightcoveStopTrackingTouch(final SeekBar brightcoveSeekBar) {
        for (OnPreviewChangeListener previewChangeListener : mOnPreviewChangeListeners) {
            previewChangeListener.onStopPreview(this, brightcoveSeekBar.getProgress());
        }
    }

    /**
     * Removes an {@link OnPreviewChangeListener} previously added to this view.
     * This {@link OnPreviewChangeListener} will no longer receive the events
     * about this view.
     *
     * @see #addOnPreviewChangeListener(OnPreviewChangeListener)
     *
     * @throws NullPointerException if {@code onPreviewChangeListener} is {@code null}
     */
    @Override
    public void removeOnPreviewChangeListener(@NonNull final OnPreviewChangeListener onPreviewChangeListener) {
        Objects.requireNonNull(onPreviewChangeListener, "OnPreviewChangeListener must not be null");
        mOnPreviewChangeListeners.remove(onPreviewChangeListener);
    }

    /**
     * Resets the {@link PreviewThumbnailView}, disables it and removes the associated {@link ThumbnailView}.
     * To enable the preview thumbnail feature again, you must call {@link #attachPreviewFrameLayout(FrameLayout, BrightcoveControlBar)}
     * again and {@link #setPreviewLoader(PreviewLoader)}.
     */
    @Override
    public void reset() {
        // Detaches the thumbnail and drops the animator and default listener; a later attach
        // rebuilds them.
        setEnabled(false);
        if (mPreviewParent != null) {
            mPreviewParent.removeView(mThumbnailView);
            mPreviewParent = null;
        }
        if (mDefaultPreviewChangeListener != null) {
            removeOnPreviewChangeListener(mDefaultPreviewChangeListener);
            mDefaultPreviewChangeListener = null;
        }
        mPreviewAnimator = null;
        mPreviewLoader = PreviewLoader.EMPTY;
    }

    /**
     * Sets the preview enabled state. This will enable the {@link ThumbnailView} to be shown.
     *
     * @param enabled the preview state
     */
    @Override
    public void setPreviewEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Sets the {@link PreviewLoader} that will be used to load the {@link ThumbnailView}.
     *
     * @param previewLoader {@link PreviewLoader}. Cannot be {@code null}.
     * @throws NullPointerException if {@code previewLoader} is {@code null}.
     */
    @Override
    public void setPreviewLoader(@NonNull final PreviewLoader previewLoader) {
        Objects.requireNonNull(previewLoader, "PreviewLoader must not be null");
        mPreviewLoader = previewLoader;
        if (mDefaultPreviewChangeListener != null) {
            mDefaultPreviewChangeListener.setPreviewLoader(mPreviewLoader);
        }
    }

    /**
     * Sets the {@link PreviewThumbnailView} visibility. The preview is hidden when
     * the visibility is set to INVISIBLE.
     *
     * @param visibility VISIBLE, INVISIBLE or GONE.
     */
    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
        // Only INVISIBLE hides the preview; VISIBLE and GONE leave it unchanged.
        if (visibility == INVISIBLE) {
            hidePreview();
        }
    }

    /**
     * Shows the {@link ThumbnailView}.
     */
    @Override
    public void showPreview() {
        // Before attach the animator is null, so nothing is shown and mShowing stays false.
        if (!mShowing && mPreviewAnimator != null) {
            mPreviewAnimator.show();
            mShowing = true;
        }
    }

    /**
     * Inner class: getMax() below reads this seek bar's maximum, whatever previewView is passed
     * in.
     */
    public class DefaultPreviewChangeListener implements OnPreviewChangeListener {

        @NonNull
        private final PreviewAnimator previewAnimator;
        @NonNull
        private PreviewLoader previewLoader;
        @NonNull
        private final ThumbnailView thumbnailView;

        private DefaultPreviewChangeListener(@NonNull ThumbnailView thumbnailView, @NonNull PreviewAnimator previewAnimator) {
            this.previewAnimator = Objects.requireNonNull(previewAnimator, "PreviewAnimator must not be null");
            this.thumbnailView = Objects.requireNonNull(thumbnailView, "ThumbnailView must not be null");
            this.previewLoader = PreviewLoader.EMPTY;
        }

        private void setPreviewLoader(@NonNull PreviewLoader previewLoader) {
            this.previewLoader = Objects.requireNonNull(previewLoader, "PreviewLoader must not be null");
        }

        @Override
        public void onPreview(@NonNull final PreviewThumbnailView previewView, final int position, final boolean fromUser) {
            Objects.requireNonNull(previewView, "PreviewView must not be null");
            // Playback-driven progress updates (fromUser false) neither move nor reload the
            // thumbnail.
            if (fromUser && previewView.isShowingPreview()) {
                previewAnimator.move();
                previewLoader.loadPreview(thumbnailView, position, getMax());
            }
        }

        @Override
        public void onStartPreview(@NonNull final PreviewThumbnailView previewView, final int progress) {
            Objects.requireNonNull(previewView, "PreviewView must not be null");
            // Shows before loading, so the image is loaded into a view that is already visible.
            if (previewView.isPreviewEnabled()) {
                previewView.showPreview();
                previewLoader.loadPreview(thumbnailView, progress, getMax());
            }
        }

        @Override
        public void onStopPreview(@NonNull final PreviewThumbnailView previewView, final int progress) {
            Objects.requireNonNull(previewView, "PreviewView must not be null");
            // The check avoids calling hidePreview when the preview was never shown, for example
            // when previews are disabled.
            if (previewView.isShowingPreview()) {
                previewView.hidePreview();
            }
        }
    }

}
