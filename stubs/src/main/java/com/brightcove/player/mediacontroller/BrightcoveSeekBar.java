// Stand-in for the player SDK's seek bar: a SeekBar with ad-break markers and hooks for the
// progress and tracking callbacks.
package com.brightcove.player.mediacontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveSeekBar extends SeekBar {
    private final List<Integer> markers = new ArrayList<>();
    private int markerColor;
    private float markerWidth = 2f;

    public BrightcoveSeekBar(Context context) {
        this(context, null);
    }

    public BrightcoveSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BrightcoveSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onBrightcoveProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onBrightcoveStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onBrightcoveStopTrackingTouch(seekBar);
            }
        });
    }

    public void onBrightcoveProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onBrightcoveStartTrackingTouch(SeekBar seekBar) {
    }

    public void onBrightcoveStopTrackingTouch(SeekBar seekBar) {
    }

    public List<Integer> getMarkers() {
        return markers;
    }

    public void addMarker(int position) {
        markers.add(position);
        invalidate();
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    public String getMarkerColor() {
        return String.valueOf(markerColor);
    }

    public void setMarkerColor(int markerColor) {
        this.markerColor = markerColor;
    }

    public float getMarkerWidth() {
        return markerWidth;
    }

    public void setMarkerWidth(float markerWidth) {
        this.markerWidth = markerWidth;
    }

    /**
     * Only the plain SeekBar is drawn here: the markers, their color and their width are stored
     * but never painted, unlike the player SDK's seek bar, which draws its markers over the track.
     */
    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
