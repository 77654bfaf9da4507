/*
 * Shows a one-time introduction that points at a cast button and loops a pulsing highlight around
 * it until the dialog closes. onCreate builds the layout, places the highlight at leftMargin,
 * points the cast button at the shared cast route selector and starts an AnimatorSet whose end
 * listener restarts it. Tapping the cast button sets shouldDismiss, and the next focus regain
 * records the intro as shown and dismisses after a delay. The close button records it at once,
 * while back only dismisses. The dismiss listener cancels and drops the animation so it stops
 * repeating.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.mediarouter.app.MediaRouteButton
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.extensions.dimenPx
import com.welveza.core4.extensions.setHeight
import com.welveza.core4.extensions.setMargins
import com.welveza.core4.extensions.setWidth
import com.welveza.core4.util.HandlerUtil
import com.google.android.gms.cast.framework.CastContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R

class CastIntroductionDialog(context: Context, private val leftMargin: Int) : Dialog(context, R.style.ChromecastIntroductionDialog) {

    /**
     * Runs at the end of each full grow-then-pulse cycle to queue the next one.
     */
    private val animationListener = SimpleAnimatorListener(onAnimationEnd = { restartAnimation() })

    private var buttonHighlight: View? = null
    private var buttonPulsar: ImageView? = null
    private var castButton: MediaRouteButton? = null
    /**
     * Set once the cast button is clicked, and read by restartAnimation and onWindowFocusChanged.
     */
    private var shouldDismiss = false

    private var buttonHighlightAnimation: AnimatorSet? = null

    private fun dismissAndNeverShowAgain() {
        // Records the flag before dismissing, unlike onBackPressed.
        OnDemandApp.instance.preferences.setCastIntroductionShown(true)
        dismiss()
    }

    private fun restartAnimation() {
        // Stops the loop after a cast-button click or once the dialog is no longer showing, so
        // cancelling on dismiss does not start it again.
        if (!shouldDismiss && isShowing) {
            // Each repeat waits 800 ms, so with the 200 ms grow and the 300 ms pulse one repeated
            // cycle takes 1300 ms.
            buttonHighlightAnimation?.startDelay = 800
            buttonHighlightAnimation?.start()
        }
    }

    private fun showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            this.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    private fun updateCastButtonState() {
        // If casting cannot connect, or the shared CastContext cannot be obtained, the dialog
        // closes instead of keeping a button with no route selector.
        if (OnDemandApp.instance.castViewModel.canConnect()) {
            try {
                castButton?.routeSelector = CastContext.getSharedInstance(OnDemandApp.instance).mergedSelector
            } catch (error: Exception) {
                this.dismiss()
            }
        } else {
            this.dismiss()
        }

        // Runs on every path, including after a dismiss above.
        castButton?.visibility = View.VISIBLE
        castButton?.isEnabled = true
    }

    fun calculateStatusBarHeight(context: Context): Int {
        // Asks the platform for its own status_bar_height dimen; getIdentifier returns 0 when none
        // exists, which selects the app's minimum height instead.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")

        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            context.dimenPx(R.dimen.status_bar_MinHeight)
        }
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // Lets the window lay out without screen limits; if this or the UI flags throw, the
            // intro is recorded as shown and dismissed, but the setup below still runs.
            this.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            showSystemUI()
        } catch (error: Exception) {
            this.dismissAndNeverShowAgain()
        }

        setContentView(R.layout.dialog_cast_introduction)

        castButton = findViewById(R.id.castIntroduction_castButton)
        buttonHighlight = findViewById(R.id.castIntroduction_castButtonBackground)
        buttonPulsar = findViewById(R.id.castIntroduction_castButtonPulsar)

        castButton?.setOnClickListener { shouldDismiss = true }
        buttonHighlight?.let {
            // A leftMargin of 0 or less falls back to the default cast position dimen.
            val margin = if (leftMargin > 0) leftMargin else context.dimenPx(R.dimen.cast_intro_default_cast_position)
            it.setMargins(margin)
        }

        /*
         * Adjust UI view sizes for tablets
         */
        val overlay = findViewById<View>(R.id.castIntroduction_castBlackOverlay)
        if (OnDemandApp.instance.tabletModeEnabled) {
            overlay.setWidth(overlay.context.dimenPx(R.dimen.cast_intro_background_diameter_large))
            overlay.setHeight(overlay.context.dimenPx(R.dimen.cast_intro_background_diameter_large))
        }

        val castButtonSpace: View = findViewById(R.id.castIntroduction_castButtonSpacer)
        // Pushes the button row down by the status bar height.
        castButtonSpace.setHeight(calculateStatusBarHeight(context))

        updateCastButtonState()

        val closeButton: View? = findViewById(R.id.castIntroduction_closeDialog)
        closeButton?.setOnClickListener { dismissAndNeverShowAgain() }

        setOnDismissListener {
            buttonHighlightAnimation?.cancel()
            buttonHighlightAnimation = null
        }

        val growHighlightAnimatorSet = AnimatorSet()
        // Grow step: the highlight scales to 1.2x over 200 ms.
        growHighlightAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(buttonHighlight!!, View.SCALE_X, 1.2f),
                ObjectAnimator.ofFloat(buttonHighlight!!, View.SCALE_Y, 1.2f)
        )
        growHighlightAnimatorSet.duration = 200

        val pulseHighlightAnimatorSet = AnimatorSet()
        // Pulse step: over 300 ms the pulsar scales to 2.5x and fades to 0 while the highlight
        // shrinks back to 1x; the !! need both views in the layout.
        pulseHighlightAnimatorSet.playTogether(
                ObjectAnimator.ofFloat(buttonPulsar!!, View.SCALE_X, 2.5f),
                ObjectAnimator.ofFloat(buttonPulsar!!, View.SCALE_Y, 2.5f),
                ObjectAnimator.ofFloat(buttonPulsar!!, View.ALPHA, 0f),
                ObjectAnimator.ofFloat(buttonHighlight!!, View.SCALE_X, 1f),
                ObjectAnimator.ofFloat(buttonHighlight!!, View.SCALE_Y, 1f)
        )
        pulseHighlightAnimatorSet.duration = 300

        AnimatorSet().apply {
            playSequentially(growHighlightAnimatorSet, pulseHighlightAnimatorSet)
            addListener(animationListener)
            // Kept so the dismiss listener can cancel it.
            buttonHighlightAnimation = this
            start()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        try {
            super.onWindowFocusChanged(hasFocus)

            // Fires when focus comes back after the cast button was clicked, then dismisses with
            // an 800 ms delay.
            if (hasFocus && shouldDismiss) {
                OnDemandApp.instance.preferences.setCastIntroductionShown(true)
                HandlerUtil.postDelayed(800) { this.dismiss() }
            }
        } catch (error: Exception) {
            // Any failure still records the intro and dismisses, with a 1000 ms delay.
            OnDemandApp.instance.preferences.setCastIntroductionShown(true)
            HandlerUtil.postDelayed(1000) { this.dismiss() }
        }
    }

}
