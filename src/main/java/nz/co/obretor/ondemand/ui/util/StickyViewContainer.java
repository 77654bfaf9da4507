/*
 * Serves as the placeholder whose single child StickyScrollView moves to and from its bottom
 * holder. The size fields hold the dimensions from the last measure made while it had a child.
 */
package nz.co.obretor.ondemand.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class StickyViewContainer extends FrameLayout {
    /**
     * Null until the first measure with a child; both must be set before the cached size is
     * reused.
     */
    public Integer measuredWidth;
    public Integer measuredHeight;

    public StickyViewContainer(@NonNull Context context) {
        super(context);
    }

    public StickyViewContainer(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyViewContainer(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps the last measured size while the child is moved out, so the layout does not jump.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getChildCount() > 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.measuredWidth = this.getMeasuredWidth();
            this.measuredHeight = this.getMeasuredHeight();
        } else if (this.measuredHeight != null && this.measuredWidth != null) {
            this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
        } else {
            // Empty and never measured with a child, so normal FrameLayout measurement applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
