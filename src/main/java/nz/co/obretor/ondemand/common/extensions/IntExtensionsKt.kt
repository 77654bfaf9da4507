/*
 * Turns integer durations into display text; the first function takes milliseconds and the rest
 * take seconds. Each seconds-based function returns an empty string for negative input. They all
 * use the SECONDS_PER_MINUTE, SECONDS_PER_HOUR and MINUTES_PER_HOUR constants defined in
 * StringExtensionsKt, and none keeps state.
 */
package nz.co.obretor.ondemand.common.extensions

/**
 * Formats milliseconds as "minutes:seconds"
 */
fun Int.millisToReadableDuration(): String {
    // Integer division drops the sub-second remainder and seconds are not padded, so 65999 becomes
    // 65 seconds and then "1:5".
    val totalSecs = this / 1000
    val minutes = totalSecs / SECONDS_PER_MINUTE
    val seconds = totalSecs % SECONDS_PER_MINUTE
    return "$minutes:$seconds"
}

/**
 * Extension function for formatting seconds to "mins"
 */
fun Int.toDurationText(): String {
    if (this < 0) return ""
    var durationText = ""
    val mins = this / SECONDS_PER_MINUTE
    // Anything under 120 seconds, including 0, gives "1 min"; 150 seconds gives 2 minutes, so "2
    // mins".
    if (mins > 1) {
        durationText += "$mins mins"
    } else {
        durationText = "1 min"
    }
    return durationText
}

/**
 * Extension function for formatting seconds to zero-padded human readable duration
 * i.e. 03:14, 10:00, 2:04:37
 */
fun Int.toHumanDurationString(): String {
    if (this < 0) return ""

    // Example: 7477 seconds gives hours 2, minutes (7477 - 7200) / 60 = 4 and seconds 37, so
    // "2:04:37". Minutes are padded to two digits even without hours, so 194 gives "03:14".
    val hours = (this / SECONDS_PER_HOUR)
    val minutes = ((this - hours * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE)
    val seconds = (this % SECONDS_PER_MINUTE)

    val durationText = StringBuilder()
    if (hours > 0) {
        durationText.append("$hours:")
    }

    if (minutes < 10) durationText.append("0")
    durationText.append("$minutes:")

    if (seconds < 10) durationText.append("0")
    durationText.append(seconds)

    return durationText.toString()
}

/**
 * Extension function for formatting seconds to "hrs mins"
 */
fun Int.toDurationTextWithHours(): String {
    if (this < 0) return ""
    var durationText = ""

    val mins = this / SECONDS_PER_MINUTE
    // Under 120 seconds returns "1 min". The strict greater-than below keeps exactly 60 minutes in
    // the else branch, so 3600 seconds gives "60 mins".
    if (mins <= 1) {
        return "1 min"
    } else {
        if (mins > MINUTES_PER_HOUR) {
            // Example: 5460 seconds is 91 minutes, giving "1 hr 31 mins"; 7200 seconds is 120
            // minutes, giving "2 hrs" with the minute part left out.
            val hours = mins / MINUTES_PER_HOUR
            val minutes = mins % MINUTES_PER_HOUR

            durationText += "$hours"
            durationText += if (hours == 1) {
                " hr"
            } else {
                " hrs"
            }

            if (minutes > 0) {
                durationText += " $minutes"
                durationText += if (minutes == 1) {
                    " min"
                } else {
                    " mins"
                }
            }
        } else {
            durationText += "$mins mins"
        }

        return durationText
    }
}

/**
 * Extension function for formatting seconds to "1H 30M"
 */
fun Int.toDurationTextWithMovieYear(): String {
    if (this < 0) return ""
    var durationText = ""

    // Uses the same thresholds as toDurationTextWithHours but with H and M suffixes, so 5460
    // seconds gives "1H 31M" and 3600 gives "60M".
    val mins = this / SECONDS_PER_MINUTE
    if (mins <= 1) {
        return "1M"
    } else {
        if (mins > MINUTES_PER_HOUR) {
            val hours = mins / MINUTES_PER_HOUR
            val minutes = mins % MINUTES_PER_HOUR

            durationText += "${hours}H"

            if (minutes > 0) {
                durationText += " ${minutes}M"
            }
        } else {
            durationText += "${mins}M"
        }

        return durationText
    }
}
