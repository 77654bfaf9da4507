// Stand-in for the AVLoadingIndicatorView library's BallPulseIndicator (the library is not served
// by any registry): three dots in a row whose sizes pulse one after the other.
package com.wang.avi.indicators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.wang.avi.Indicator;

public class BallPulseIndicator extends Indicator {
    private static final long PERIOD = 750;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallPulseIndicator() {
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width() / 6f, b.height() / 2f) * 0.8f;
        for (int i = 0; i < 3; i++) {
            float phase = ((elapsed() + i * PERIOD / 6) % PERIOD) / (float) PERIOD;
            float scale = isRunning() ? 0.3f + 0.7f * Math.abs(1f - 2f * phase) : 1f;
            canvas.drawCircle(b.left + b.width() * (i * 2 + 1) / 6f, b.exactCenterY(), radius * scale, paint);
        }
        if (isRunning()) invalidateSelf();
    }
}
