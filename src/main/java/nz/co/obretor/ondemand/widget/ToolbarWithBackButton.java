/*
 * Inflates a layout containing a back button into a Toolbar and lets callers attach a click
 * listener to that button. Every constructor funnels into the three-argument one, which runs the
 * inflation.
 */
package nz.co.obretor.ondemand.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import f1.Unit;

import nz.co.obretor.ondemand.tv.R;

import p1.Function1;

import p5.ViewInflater;

import q1.DefaultConstructorMarker;

public final class ToolbarWithBackButton extends Toolbar {

    public ToolbarWithBackButton(Context context) {
        this(context, null, 0, 6, null);
    }

    public final void setOnBackButtonClickListener(View.OnClickListener onClickListener) {
        findViewById(R.id.toolbar_back_textview).setOnClickListener(onClickListener);
    }

    /**
     * The lambda passes the clicked view to the function and discards the Unit it returns.
     */
    public final void setOnBackButtonClickListener(final Function1<? super View, Unit> onClickListener) {
        findViewById(R.id.toolbar_back_textview).setOnClickListener(view -> onClickListener.invoke(view));
    }

    public ToolbarWithBackButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public static final int DEFAULT_STYLE = 0;


    public ToolbarWithBackButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // The back-button setters depend on this inflation having put toolbar_back_textview into
        // the hierarchy.
        ViewInflater.inflate(this, R.layout.tvnz_toolbar_with_back);
    }

    // Bits of mask mark the arguments that take their default values
    public ToolbarWithBackButton(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 6 from the one-argument constructor sets bits 2 and 4, giving a null
        // attribute set and DEFAULT_STYLE. Mask 4 from the two-argument constructor keeps
        // attributeSet and swaps only the style.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? DEFAULT_STYLE : defStyleAttr);
    }

}
