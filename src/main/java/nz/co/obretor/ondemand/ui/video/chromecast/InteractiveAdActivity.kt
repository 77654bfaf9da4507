/*
 * A remote control screen for an ad playing through the app's chromecast mediator. Touch and D-pad
 * input goes to InteractiveAdPresenter, and the presenter's LiveData streams drive the controls.
 * The presenter is attached in onStart, detached in onStop and cleaned up in onDestroy. Four
 * observers registered in onCreate set the enabled states, the status text, the progress bar with
 * its time labels and the play/pause icon. The local adExpanded flag carries the last expanded
 * state into the active-state observer.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.content.Context
import android.os.Bundle
import android.os.Vibrator
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import extensions.setVisibleIf
import formatting.formatSecondsToMinutes
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.video.adcontrol.DirectionalTouchView

class InteractiveAdActivity : BaseActivity(), InteractiveAdView {

    /**
     * Built on first access, which happens in onCreate when the observers register. It takes the
     * app-wide chromecast mediator and the system vibrator.
     */
    override val presenter: InteractiveAdPresenter by lazy {
        InteractiveAdPresenter(
            OnDemandApp.getInstance().chromecastMediator,
            applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        )
    }

    /**
     * Called through InteractiveAdView. Finishing leads to onStop and onDestroy, which detach and
     * then clean up the presenter.
     */
    override fun close() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interactive_ad)

        // Sets the bottom slide animations for the transition into this screen.
        overridePendingTransition(
            R.anim.slide_in_from_bottom,
            R.anim.slide_out_to_bottom
        )

        val directionalTouchView = findViewById<DirectionalTouchView>(R.id.adControls_directionalTouchView)
        directionalTouchView.setOnButtonClickedCallback {
            presenter.onControlButtonClicked(it)
        }
        val backImage = findViewById<ImageView>(R.id.adControls_backImage)
        backImage.setOnClickListener {
            presenter.onControlBackClicked()
        }
        val playPauseImage = findViewById<ImageView>(R.id.adControls_playPauseImage)
        playPauseImage.setOnClickListener {
            presenter.onControlPausePlayClicked()
        }
        findViewById<View>(R.id.adControls_closeText).setOnClickListener {
            presenter.onCloseClicked()
        }
        val vibrateView = findViewById<View>(R.id.adControls_vibrateView)
        vibrateView.setOnClickListener {
            presenter.onVibrateClicked()
        }

        // The cast button lists only routes that support live video or remote playback.
        findViewById<MediaRouteButton>(R.id.adControls_castButton).setRouteSelector(
            MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO)
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build()
        )

        // Holds the last value seen from isAdExpanded. It starts false, so play/pause counts as
        // collapsed until the first expanded update arrives.
        var adExpanded = false

        // This observer also sets backImage.isEnabled, which the isAdExpanded observer reads, and
        // recomputes the play/pause state from the last expanded state.
        presenter.isAdActive().observe(this) { isAdActive ->
            directionalTouchView.isEnabled = isAdActive
            backImage.isEnabled = isAdActive
            playPauseImage.isEnabled = !adExpanded && isAdActive
            findViewById<AppCompatTextView>(R.id.adControls_statusText).setText(
                if (isAdActive) R.string.remote_in_progress else R.string.remote_ended
            )
            // The vibrate control is shown only once the ad is no longer active.
            vibrateView.setVisibleIf(!isAdActive)
        }

        // Play/pause is enabled only while the ad is collapsed and active. It is recomputed when
        // either the expanded or the active state changes.
        presenter.isAdExpanded().observe(this) { isExpanded ->
            adExpanded = isExpanded
            playPauseImage.isEnabled = !isExpanded && backImage.isEnabled
        }

        // Position and duration arrive as Long values and are converted to Int for the bar and
        // both labels. For example, position 30 with duration 30 fills the bar and fades the glow
        // to full alpha over 200 ms. Position 12 with duration 30 hides the glow at once.
        presenter.getAdProgress().observe(this) { (position, duration) ->
            val progressBar = findViewById<ProgressBar>(R.id.adControls_progressBar)
            progressBar.max = duration.toInt()
            progressBar.progress = position.toInt()
            findViewById<AppCompatTextView>(R.id.adControls_elapsedText).text = position.toInt().formatSecondsToMinutes()
            findViewById<AppCompatTextView>(R.id.adControls_durationText).text = duration.toInt().formatSecondsToMinutes()

            val progressBarGlow = findViewById<View>(R.id.adControls_progressBarGlow)
            if (position.toInt() == duration.toInt()) {
                progressBarGlow.animate().alpha(1f).setDuration(PROGRESS_BAR_GLOW_ANIM_DURATION).start()
            } else {
                progressBarGlow.alpha = 0f
            }
        }

        presenter.isPlaying().observe(this) { isPlaying ->
            playPauseImage.setImageResource(
                if (isPlaying) R.drawable.btn_remote_pause else R.drawable.btn_remote_play
            )
        }
    }

    /**
     * Presenter cleanup runs before the superclass teardown.
     */
    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with detachView in onStop, so the presenter holds this view only between start and
        // stop.
        presenter.attachView(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    /**
     * D-pad keys map to the same control buttons as the touch view and are consumed by returning
     * true. Any other key goes to the superclass. Because this acts on key up, a held key sends
     * one click when it is released.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val buttonPressed = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> DirectionalTouchView.ControlButton.LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> DirectionalTouchView.ControlButton.RIGHT
            KeyEvent.KEYCODE_DPAD_UP -> DirectionalTouchView.ControlButton.UP
            KeyEvent.KEYCODE_DPAD_DOWN -> DirectionalTouchView.ControlButton.DOWN
            KeyEvent.KEYCODE_DPAD_CENTER -> DirectionalTouchView.ControlButton.ENTER
            else -> null
        }

        return if (buttonPressed != null) {
            presenter.onControlButtonClicked(buttonPressed)
            true
        } else {
            super.onKeyUp(keyCode, event)
        }
    }

    companion object {
        private const val PROGRESS_BAR_GLOW_ANIM_DURATION = 200L
    }
}
