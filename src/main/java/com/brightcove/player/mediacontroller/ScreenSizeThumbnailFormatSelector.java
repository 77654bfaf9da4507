package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.math.MathUtils;

import com.brightcove.player.captioning.PreviewThumbnailFormat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An implementation of PreviewThumbnailFormatSelector which returns the largest
 * PreviewThumbnailFormat that is smaller than {@link #mFactor} of the screen.
 */
public class ScreenSizeThumbnailFormatSelector
    implements PreviewThumbnailFormatSelector {

    /**
     * Applied to each side, so the area limit scales by the factor squared. create() clamps it to
     * [0, 1], but the constructor accepts any value.
     */
    private final float mFactor;
    private final int mScreenWidth;
    private final int mScreenHeight;

    /**
     * Constructor that allows setting a custom factor.
     * Example: if {@code factor == 0.25}, and the screen resolution is 1920x1080,
     * then the largest format that's smaller than 480x270 as selected.
     *
     * @param screenWidth the screen width in pixels
     * @param screenHeight the screen height in pixels
     * @param factor the factor applied to each side of the screen
     */
    @VisibleForTesting
    public ScreenSizeThumbnailFormatSelector(int screenWidth, int screenHeight, float factor) {
        mFactor = factor;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * Creates an instance of {@code ScreenSizeThumbnailFormatSelector}
     * that uses .25 as the factor.
     */
    @NonNull
    public static ScreenSizeThumbnailFormatSelector create(Context context) {
        return create(context, .25f);
    }

    /**
     * Creates an instance of {@code ScreenSizeThumbnailFormatSelector}
     * that uses a factor of {@code factor}.
     * A factor outside of 0 and 1 (inclusive) is clamped to that range.
     *
     * @param context the Context
     * @param factor the factor of the screen size to use for the maximum thumbnail size
     */
    @NonNull
    public static ScreenSizeThumbnailFormatSelector create(
        Context context,
        @FloatRange(from = 0, to = 1) float factor) {

        // if the factor is outside the range [0, 1], ensure that we are between these values
        float safeFactor = MathUtils.clamp(factor, 0, 1);
        int screenWidth;
        int screenHeight;

        final WindowManager wm =
            (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        // getRealSize reports the full display, including areas such as system bars. The fallback
        // system metrics may report a smaller area.
        if(wm != null) {
            final Display display = wm.getDefaultDisplay();
            final Point screenSize = new Point();
            display.getRealSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }

        return new ScreenSizeThumbnailFormatSelector(screenWidth, screenHeight, safeFactor);
    }

    @NonNull
    @Override
    public PreviewThumbnailFormat select(@NonNull List<PreviewThumbnailFormat> formats) {
        PreviewThumbnailFormat selectedFormat = PreviewThumbnailFormat.EMPTY;

        // Sorts the caller's list in place, smallest area first. The loop below relies on this
        // order, so the last format that fits is the largest one that fits.
        Collections.sort(formats, new SortFormatByImageSize());

        // maximum number of pixels is the screen area with the factor applied to each side
        long maximumPixels = (long)(mScreenWidth * mFactor * mScreenHeight * mFactor);

        for(PreviewThumbnailFormat format: formats) {
            // as we iterate, it is possible that we haven't found a format, and there
            // are only larger formats. In this case, select the first (smallest) one
            // otherwise it could default to PreviewThumbnailFormat.EMPTY
            // but still iterate to try to find a larger image that fits
            if(selectedFormat == PreviewThumbnailFormat.EMPTY) {
                selectedFormat = format;
            }

            // A format whose area equals the limit counts as fitting. Each fit overwrites a
            // smaller earlier pick. If nothing fits, the smallest format set above remains.
            if(format.getWidth() * format.getHeight() <= maximumPixels) {
                selectedFormat = format;
            }
        }

        return selectedFormat;
    }

    /**
     * Class that contains the utility methods for sorting a list of PreviewThumbnailFormat
     * from smallest to largest
     *
     * The reason this cannot reside in the PreviewThumbnailFormat class is that this is
     * functionality that is specific to this implementation, not that of another one.
     */
    private class SortFormatByImageSize implements Comparator<PreviewThumbnailFormat> {

        private SortFormatByImageSize() {}

        @Override
        public int compare(PreviewThumbnailFormat format1, PreviewThumbnailFormat format2) {
            // Formats with equal areas compare equal. Collections.sort is stable, so they keep
            // their input order.
            return Long.compare(
                format1.getWidth() * format1.getHeight(),
                format2.getWidth() * format2.getHeight());
        }
    }
}
