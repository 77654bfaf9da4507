package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A frame that inflates a layout containing an ImageView with id thumbnail_image_view, and holds
 * the intended thumbnail size in pixels.
 */
public class ThumbnailView extends FrameLayout {

    /**
     * Default size is 160x90 dp, a 16:9 ratio. At density 2.0 this becomes 320x180 px.
     */
    private final static int DEFAULT_THUMBNAIL_WIDTH_DP = 160;
    private final static int DEFAULT_THUMBNAIL_HEIGHT_DP = 90;

    @NonNull
    private ImageView mImageView;
    private int mWidth;
    private int mHeight;

    public ThumbnailView(@NonNull Context context) {
        this(context, null);
    }

    public ThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId;
        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;
        final int defaultHeightPixels = dpToPx(density, DEFAULT_THUMBNAIL_HEIGHT_DP);
        final int defaultWidthPixels = dpToPx(density, DEFAULT_THUMBNAIL_WIDTH_DP);
        // XML attributes or a style can override the layout, height and width. The TypedArray is
        // recycled in finally, so a failed read still releases it.
        final TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ThumbnailView, defStyleAttr, 0);
        try {
            layoutId = ta.getResourceId(R.styleable.ThumbnailView_thumbnail_view_layout_id, R.layout.thumbnail_view);
            mHeight = ta.getDimensionPixelSize(
                    R.styleable.ThumbnailView_thumbnail_view_height, defaultHeightPixels);
            mWidth = ta.getDimensionPixelSize(
                    R.styleable.ThumbnailView_thumbnail_view_width, defaultWidthPixels);
        } finally {
            ta.recycle();
        }
        // Inflating with this view as parent attaches the layout here, so the lookup below
        // searches the inflated children.
        View rootView = LayoutInflater.from(context).inflate(layoutId, this);
        final ImageView imageView = rootView.findViewById(R.id.thumbnail_image_view);
        // A custom layout must contain thumbnail_image_view, or construction fails.
        if (imageView == null) {
            throw new IllegalStateException("There is no image view in the Thumbnail View");
        } else {
            mImageView = imageView;
        }
    }

    /**
     * Converts density pixels to screen size pixels. Useful to properly
     * position seekable preview thumbnails as different densities could
     * result in incorrect thumbnail dimensions
     *
     * @param density the screen pixel density
     * @param dpValue the value in pixel density
     * @return the value in screen pixels
     */
    private static int dpToPx(float density, int dpValue) {
        // Rounds half up for positive values. For example, 90 dp at density 1.33 gives 119.7 + 0.5
        // = 120.2, which becomes 120. At density 1.5 it gives 135.
        return (int) (dpValue * density + 0.5f); // add 0.5f for rounding
    }

    /**
     * Returns the underlying {@link ImageView} used by the current layout for the thumbnail.
     *
     * @return the underlying {@code ImageView}
     */
    @NonNull
    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Returns the current set thumbnail preview height
     *
     * @return the current set thumbnail preview height
     */
    public int getThumbnailHeight() {
        return mHeight;
    }

    /**
     * Returns the current set thumbnail preview width
     *
     * @return the current set thumbnail preview width
     */
    public int getThumbnailWidth() {
        return mWidth;
    }

    /**
     * Resets the associated {@link ImageView} to a transparent image.
     */
    public void resetImageView() {
        // Clears the previous frame without changing the view's size.
        mImageView.setImageResource(android.R.color.transparent);
    }

}
