/*
 * Image view whose height follows the available width. It uses a fixed 16:9 ratio when the app's
 * useImageAspectRatio flag is off and the drawable's own aspect ratio when the flag is on. With no
 * drawable, or a drawable of unknown width, it falls back to the standard ImageView measurement.
 */
package nz.co.obretor.ondemand.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import nz.co.obretor.ondemand.OnDemandApp;

public final class FitWidthImageView extends AppCompatImageView {

	public FitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FitWidthImageView(Context context) {
		super(context);
	}

	public FitWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!OnDemandApp.instance.useImageAspectRatio) {
			// Fixed 16:9 ratio based on the available width
			int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

			// Integer math truncates, so a width of 1000 gives 9000 / 16 = 562.
			int height = widthSize * 9 / 16;
			setMeasuredDimension(widthSize, height);
		} else {

			Drawable d = getDrawable();

			if (d != null) {
				int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
				int height;

				int intrinsicWidth = d.getIntrinsicWidth();
				// Drawables without a size, such as plain colours, report -1, and 0 would divide
				// by zero.
				if (intrinsicWidth > 0) {
					// A 1920 by 1080 drawable in a 600 px width gives 600 * 1080 / 1920 = 337.
					height = widthSize * d.getIntrinsicHeight() / intrinsicWidth;
					setMeasuredDimension(widthSize, height);
				} else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

}
