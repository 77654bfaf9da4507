// Stand-in for the AVLoadingIndicatorView library's view (the library is not served by any
// registry): draws its indicator, running while shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.BallPulseIndicator;

public class AVLoadingIndicatorView extends View {
    private Indicator indicator = new BallPulseIndicator();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator.setCallback(this);
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator d) {
        indicator.setCallback(null);
        indicator.stop();
        indicator = d;
        d.setCallback(this);
        d.setBounds(0, 0, getWidth(), getHeight());
        invalidate();
    }

    /** Shows the view and starts its indicator. */
    public void show() {
        setVisibility(VISIBLE);
        indicator.start();
    }

    /** Shows the view fading in and starts its indicator. */
    public void smoothToShow() {
        setAlpha(0f);
        show();
        animate().alpha(1f).setDuration(200);
    }

    public void hide() {
        indicator.stop();
        setVisibility(GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }
}
