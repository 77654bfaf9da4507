/*
 * Draws a filled disc and a ring whose radius follows a completion value, to show progress while a
 * touch is held. setPercentComplete stores the value and asks for a redraw. Its @Keep annotation
 * stops code shrinking from removing or renaming the setter, so lookups by name still find it.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.tv.R;

/**
 * Class used to display a simple progress view while waiting for delayed touches.
 */
public final class LongTouchIndicatorView extends View {

    public Paint backgroundPaint;
    public Paint ringPaint;
    /**
     * onDraw halves this value and uses it as a radius in dp, so 100 gives 50 dp and 40 gives 20
     * dp.
     */
    public float percentComplete = 0.0f;

    public LongTouchIndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public LongTouchIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LongTouchIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.TvnzBlue_55));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        ringPaint = new Paint();
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.TvnzBlue));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);

        // Skipped in the layout editor preview, which then keeps the paint's default stroke width.
        if (!isInEditMode()) {
            ringPaint.setStrokeWidth(4f * OnDemandApp.instance.getDensity());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (backgroundPaint != null && ringPaint != null) {
            // The background disc has a fixed radius of 40 dp and is centred in the view.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 40 * OnDemandApp.instance.getDensity(), backgroundPaint);
            // At 100 the ring radius is 50 dp, 10 dp outside the 40 dp disc; at 80 the ring lies
            // on the disc's edge.
            float radius = percentComplete / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * OnDemandApp.instance.getDensity(), ringPaint);
        }
    }

    @Keep
    public final void setPercentComplete(float percentComplete) {
        this.percentComplete = percentComplete;
        // Invalidating makes onDraw run again, so the new radius shows on the next frame.
        invalidate();
    }

}
