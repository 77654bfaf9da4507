/*
 * Converts between whole seconds and ISO 8601 duration text. toDuration builds a PT string from a
 * second count and ignores its receiver. toSeconds matches the receiver against PATTERN, reads the
 * sign and T marker with charMatch, and scales each captured field with parseNumber. Unparsable
 * input yields 0 instead of throwing.
 */
package nz.co.obretor.ondemand.common.extensions

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Groups are: 1 sign, 2 days, 3 the T section, 4 hours, 5 minutes, 6 whole seconds and 7
 * fractional seconds, which toSeconds never reads.
 */
private val PATTERN: Pattern = Pattern.compile(
    "([-+]?)P(?:([-+]?[0-9]+)D)?" + "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?",
    Pattern.CASE_INSENSITIVE
)

private fun parseNumber(text: CharSequence, start: Int, end: Int, multiplier: Int): Int {
    // An unmatched optional group reports -1 positions, so an absent field counts as 0.
    if (start < 0 || end < 0) {
        return 0
    }
    val substring: String = text.subSequence(start, end).toString()
    return substring.toInt(10) * multiplier
}

private fun charMatch(text: CharSequence, start: Int, end: Int, c: Char): Boolean {
    return start >= 0 && end == start + 1 && text[start] == c
}

/**
 * Converts seconds to 'PT' Format. e.g. PT7M30S
 */
fun String.toDuration(duration: Int): String {
    // Example: 450 seconds gives hr 0, min 7 and seconds 30, so "PT7M30S". Seconds are always
    // appended, so 0 gives "PT0S".
    val hr = (duration / SECONDS_PER_HOUR)
    val min = ((duration - hr * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE)
    val seconds = (duration % SECONDS_PER_MINUTE)

    var gluedString = "PT"
    if (hr > 0) {
        gluedString = "$gluedString${hr}H"
    }

    if (min > 0) {
        gluedString = "$gluedString${min}M"
    }
    gluedString = "$gluedString${seconds}S"
    return gluedString
}

/**
 * Converts from ISO 8601 duration (i.e. PT1H9M3S)
 *
 * @return seconds
 */
fun String.toSeconds(): Int {
    val matcher: Matcher = PATTERN.matcher(this)
    // Rejects a T with no time fields after it, such as "PT".
    if (matcher.matches() && !charMatch(this, matcher.start(3), matcher.end(3), 'T')) {
        val negate = charMatch(this, matcher.start(1), matcher.end(1), '-')
        val dayStart = matcher.start(2)
        val dayEnd = matcher.end(2)
        val hourStart = matcher.start(4)
        val hourEnd = matcher.end(4)
        val minuteStart = matcher.start(5)
        val minuteEnd = matcher.end(5)
        val secondStart = matcher.start(6)
        val secondEnd = matcher.end(6)
        if (dayStart >= 0 || hourStart >= 0 || minuteStart >= 0 || secondStart >= 0) {

            return try {
                // Example: "PT1H9M3S" gives 3600 + 540 + 3 = 4143 seconds.
                val days = parseNumber(this, dayStart, dayEnd, SECONDS_PER_DAY)
                val hours = parseNumber(this, hourStart, hourEnd, SECONDS_PER_HOUR)
                val mins = parseNumber(this, minuteStart, minuteEnd, SECONDS_PER_MINUTE)
                val secs = parseNumber(this, secondStart, secondEnd, 1)
                if (negate) {
                    (days + hours + mins + secs) * -1
                } else {
                    days + hours + mins + secs
                }
            } catch (ex: Exception) {
                0
            }
        }
    }

    return 0
}

const val SECONDS_PER_DAY = 86400
const val SECONDS_PER_HOUR = 3600
const val SECONDS_PER_MINUTE = 60
const val HOURS_PER_DAY = 24
const val MINUTES_PER_HOUR = 60
