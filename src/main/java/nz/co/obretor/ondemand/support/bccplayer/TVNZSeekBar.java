/*
 * Draws vertical marker lines over a seek bar's progress track with its own Paint rather than the
 * base class's marker drawing. Setting a marker colour makes the inherited marker colour
 * transparent and keeps the real colour in markerPaint. onDraw draws the base bar first and then
 * the lines on top of it. Marker values come from getMarkers() and use the same scale as getMax().
 */
package nz.co.obretor.ondemand.support.bccplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.brightcove.player.mediacontroller.BrightcoveSeekBar;

import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;

/**
 * An extension of BrightcoveSeekBar to add support for custom markers.
 */
public class TVNZSeekBar extends BrightcoveSeekBar {

    /**
     * Holds the colour and stroke width for every marker line; the overridden marker colour and
     * width getters and setters read and write this paint.
     */
    public Paint markerPaint = new Paint();
    /**
     * Line length in pixels; it stays 0 until setMarkerHeight is called, and then y1 equals y2, so
     * each line has zero length.
     */
    public float markerHeight;

    public TVNZSeekBar(Context context) {
        super(context);
    }

    public TVNZSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVNZSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void drawMarkers(Canvas canvas) {
        List<Integer> markers = getMarkers();
        if (markers.size() > 0) {
            Rect progressRect = getProgressDrawable().getBounds();
            float width = progressRect.width();
            // One density-independent pixel, which moves the lines slightly below the track's
            // vertical centre.
            float offset = 1.0f * OnDemandApp.instance.getDensity();
            // Centres the line vertically, for example a 20 px tall track with markerHeight 10 and
            // density 2 gives y1 = (20 - 10) / 2 + 2 = 7 and y2 = 17.
            float y1 = (progressRect.height() - markerHeight) / 2 + offset;
            float y2 = markerHeight + y1;

            for (Integer marker : markers) {
                // The float cast avoids integer division, so marker 300 with max 1200 gives 0.25,
                // and on a 400 px track the line sits 100 px past the left edge plus the left
                // padding.
                float factor = (float) marker / getMax();
                float startX = progressRect.left + getPaddingLeft() + (width * factor);

                Rect bounds = getThumb().copyBounds();
                // Trims the thumb bounds on the right by the thumb offset before the hit test
                // below, so a line just right of the thumb can still show.
                bounds.right -= this.getThumbOffset();

                // Draw a line at each marker position, but don't draw it if it gets obscured
                // by the scrubber.
                if (!bounds.contains((int) startX,((int) (y1 + y2) / 2))) {
                    canvas.drawLine(startX, y1, startX, y2, markerPaint);
                }
            }
        }
    }

    @Override
    public String getMarkerColor() {
        // Returns the colour as the decimal string of its packed ARGB int, not as a hex code.
        return String.valueOf(markerPaint.getColor());
    }

    @Override
    public float getMarkerWidth() {
        return markerPaint.getStrokeWidth();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // The base bar is drawn first so the markers land on top of the track.
        super.onDraw(canvas);
        drawMarkers(canvas);
    }

    @Override
    public void setMarkerColor(int markerColor) {
        // Hides the base class's own markers so only the lines drawn here show.
        super.setMarkerColor(Color.TRANSPARENT);
        markerPaint.setColor(markerColor);
    }

    public void setMarkerHeight(float height) {
        markerHeight = height;
    }

    @Override
    public void setMarkerWidth(float markerWidth) {
        markerPaint.setStrokeWidth(markerWidth);
    }
}
