// Stand-in for the AVLoadingIndicatorView library's Indicator (the library is not served by any
// registry): a drawable that animates while started.
package com.wang.avi;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Indicator extends Drawable implements Animatable {
    private long startTime = -1;

    /** Milliseconds since start(), or 0 while stopped. */
    protected long elapsed() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void start() {
        if (startTime < 0) startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        startTime = -1;
    }

    @Override
    public boolean isRunning() {
        return startTime >= 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
