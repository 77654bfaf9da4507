package nz.co.obretor.ondemand.common.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Locale.ENGLISH keeps day and month names English on any device, e.g. "Friday 12 May".
 */
private val episodeDataFormat = SimpleDateFormat("EEEE d MMM", Locale.ENGLISH)
private val timeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)
private val shortTimeFormat = SimpleDateFormat("ha", Locale.ENGLISH)

/**
 * Formats the date as an episode date
 * i.e. Friday 12 May
 */
fun Date.formatAsEpisodeDate(): String {
    return episodeDataFormat.format(this)
}

/**
 * @return difference between this date and another date
 */
operator fun Date.minus(time: Date): Long {
    return this.time - time.time
}

/**
 * Returns a time string (hour and minute) i.e. "10:30am" and "11am"
 */
fun Date.shortTimeString(): String {
    val cal = Calendar.getInstance()
    cal.time = this

    // On the hour the minutes are dropped: 11:00 gives "11am" and 10:30 gives "10:30am".
    return if(cal.get(Calendar.MINUTE) == 0) {
        // Lowercasing with Locale.ROOT turns "AM"/"PM" into "am"/"pm" whatever the device locale.
        shortTimeFormat.format(this).lowercase(Locale.ROOT)
    } else {
        timeFormat.format(this).lowercase(Locale.ROOT)
    }
}

/**
 * @return A string containing the time in the following format: "1:08pm"
 */
fun Date.timeString(): String {
    return timeFormat.format(this).lowercase(Locale.ROOT)
}
