package nz.co.obretor.ondemand.common.util

import java.util.Locale

object FormatUtils {

    /**
     * Formats a duration in ms as "m:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
     */
    fun formatVideoDuration(ms: Int): String {
        val totalSeconds = maxOf(ms, 0) / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds)
        }
    }
}
