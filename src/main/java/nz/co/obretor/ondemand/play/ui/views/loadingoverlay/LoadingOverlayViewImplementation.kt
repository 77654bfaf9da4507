/*
 * Inflates its layout into itself, fills its background with the Black_70 color, attaches a
 * ball-pulse indicator and starts it, then hides itself so that callers decide when it appears.
 */
package nz.co.obretor.ondemand.play.ui.views.loadingoverlay

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.wang.avi.AVLoadingIndicatorView

import com.wang.avi.indicators.BallPulseIndicator

import nz.co.obretor.ondemand.support.widget.NonTouchableFrameLayout
import nz.co.obretor.ondemand.tv.R

class LoadingOverlayViewImplementation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NonTouchableFrameLayout(context, attrs, defStyle) {

    val loadingIndicator: AVLoadingIndicatorView

    init {
        FrameLayout.inflate(context, R.layout.view_loading_overlay, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.Black_70))

        // This lookup must follow the inflate call, because the indicator view exists only once
        // the layout has been added.
        loadingIndicator = findViewById(R.id.loading_overlay_progressbar)
        loadingIndicator.indicator = BallPulseIndicator()
        loadingIndicator.smoothToShow()

        visibility = INVISIBLE
    }
}
