package nz.co.obretor.ondemand.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Iso8601DateUtil {

    /**
     * The pattern is built per call because SimpleDateFormat instances are not thread-safe.
     */
    private const val ISO8601_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * given a date create an ISO8601 format date String
     */
    fun toString(date: Date): String {
        return SimpleDateFormat(ISO8601_TIME_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
