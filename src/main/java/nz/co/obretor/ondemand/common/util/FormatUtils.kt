package nz.co.obretor.ondemand.common.util

import java.util.Locale
import nz.co.obretor.ondemand.common.extensions.SECONDS_PER_HOUR
import nz.co.obretor.ondemand.common.extensions.SECONDS_PER_MINUTE

object FormatUtils {

    /**
     * Formats a duration in ms as "m:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
     */
    fun formatVideoDuration(ms: Int): String {
        val totalSeconds = maxOf(ms, 0) / 1000
        val hours = totalSeconds / SECONDS_PER_HOUR
        val minutes = totalSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val seconds = totalSeconds % SECONDS_PER_MINUTE
        return if (hours > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds)
        }
    }
}
