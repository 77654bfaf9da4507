/*
 * Vertical layout that shows how much of a programme has played, as a bar and a minutes-remaining
 * label, both computed from the app's server time rather than the device clock.
 */
package nz.co.obretor.ondemand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.util.inflate
import nz.co.obretor.ondemand.tv.R

class ProgressView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val progressText: TextView
    private val progressBar: ProgressBar

    init {
        orientation = VERTICAL

        inflate(R.layout.view_tv_progress)
        progressText = findViewById(R.id.tv_progress_text)
        progressBar = findViewById(R.id.tv_progress_bar)
    }

    @SuppressLint("SetTextI18n")
    fun updateProgress(channelId: String, programme: Programme?) {
        val time = OnDemandApp.shared.getServerTime()
        // A null programme yields zero progress and zero minutes.
        val progress = programme?.playedProgress(time) ?: 0

        progressBar.progress = progress
        val remainingMinutes = programme?.remainingMinutes(time) ?: 0
        // Only values below 2 use the singular, so both 0 and 1 read "min remaining".
        progressText.text = if (remainingMinutes < 2) "$remainingMinutes min remaining" else "$remainingMinutes mins remaining"

        // The drawable is reassigned on every update.
        progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_watched_progress)
    }
}
