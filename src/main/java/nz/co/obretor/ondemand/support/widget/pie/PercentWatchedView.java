/*
 * Draws a background drawable filling the largest centred square of the view, then a stroked arc
 * over it that starts at the top and sweeps clockwise in proportion to a watched percentage. Every
 * constructor funnels into init, which reads styled attributes with resource fallbacks;
 * setPercentage stores a truncated integer and requests a redraw, and onDraw turns it into a sweep
 * angle through getDisplayPercent.
 */
package nz.co.obretor.ondemand.support.widget.pie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brightcove.ima.R;

/**
 * A view that draws a watched-progress arc over a background drawable.
 */
public final class PercentWatchedView extends View {

    public Drawable drawable;

    /**
     * Pixels the arc is pulled in on every side from the drawable's square, so the ring sits
     * inside the drawable's bounds.
     */
    public int inset;
    public Paint paint;
    public int percentage = 0;
    /**
     * Both rectangles are allocated once in init and overwritten on every draw.
     */
    public RectF arcBounds;
    public Rect drawableBounds;

    public PercentWatchedView(Context context) {
        super(context);
        init(null, 0);
    }

    public PercentWatchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PercentWatchedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the styled attributes and sets up the paint, the bounds and the
     * background drawable.
     */
    public final void init(AttributeSet attrs, int defStyle) {
        paint = new Paint();

        // Attribute indices 0, 1 and 2 supply the arc colour, the inset and the drawable; each
        // falls back to a resource default when unset.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, nz.co.obretor.ondemand.R.styleable.PercentWatchedView, 0, defStyle);

        paint.setColor(typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.white)));
        paint.setAntiAlias(true);


        arcBounds = new RectF();
        drawableBounds = new Rect();


        drawable = typedArray.getDrawable(2);

        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), nz.co.obretor.ondemand.tv.R.drawable.watched_icon_pie);
        }

        inset = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(nz.co.obretor.ondemand.tv.R.dimen.divider_size_thick));


        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimension(nz.co.obretor.ondemand.tv.R.dimen.progress_circle_thickness));

        // The TypedArray must be recycled after its last read, so nothing reads from it past this
        // point.
        typedArray.recycle();
    }


    /**
     * Rounds the percentage up to the next multiple of 5, capped at 95 until
     * it is exactly 100.
     */
    public float getDisplayPercent() {
        int actualDisplayPercent = percentage;
        if (percentage == 0) {
            actualDisplayPercent = 0;
        } else if (percentage == 100) {
            actualDisplayPercent = 100;
        } else if (percentage < 95) {
            // Example: 42 gives 42 / 5 = 8, plus one is 9, so 45 percent; an exact 10 moves up to
            // 15. Values from 95 to 99, and any above 100, reach the else branch as 95.
            int i = (percentage / 5) + 1;
            actualDisplayPercent = i * 5;
        } else {
            actualDisplayPercent = 95;
        }
        return actualDisplayPercent / 100.0f;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int calculatedSize = Math.min(width, height);

        int paddingLeft = (width - calculatedSize) / 2;
        int paddingTop = (height - calculatedSize) / 2;

        this.arcBounds.set(paddingLeft, paddingTop, paddingLeft + calculatedSize, paddingTop + calculatedSize);
        // Integer bounds for the drawable are taken before the inset, so the drawable fills the
        // whole square while only the arc shrinks; a 200 by 120 view gives a 120 square offset 40
        // from the left.
        this.arcBounds.roundOut(drawableBounds);
        this.arcBounds.inset(inset, inset);

        drawable.setBounds(drawableBounds);
        drawable.draw(canvas);

        // With percent 42 the sweep is 0.45 times 360, or 162 degrees from -90, the top of the
        // circle.
        if (percentage != 0) {
            float sweepAngle = 360 * getDisplayPercent();
            float startAngle = -90;
            canvas.drawArc(this.arcBounds, startAngle, sweepAngle, false, paint);
        }

    }


    public void setDrawPercentage(float percentage) {
        // The cast drops the fraction, so 42.9 is stored as 42; invalidate schedules onDraw with
        // the new value.
        this.percentage = ((int) percentage);
        invalidate();
    }


    public void setPercentage(float percentage) {
        setDrawPercentage(percentage);
    }
}
