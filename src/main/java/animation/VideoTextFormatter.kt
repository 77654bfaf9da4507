/*
 * Turns news and show video metadata into display text: subtitles, relative day labels, durations,
 * an upcoming flag and a watched percentage. The subtitle builders choose between a live
 * time-range layout and a day-plus-duration layout. They format clock times through
 * formatTimeLowerCase and days through formatRelativeDay, uppercased, and join the pieces with
 * StringUtil.joinSmart. formatRelativeDay and isUpcoming compare against OnDemandApp's server
 * time, while buildShowSubtitle's upcoming tests use the device clock through Date(). Both
 * SimpleDateFormat fields are single instances that every call reuses.
 */
package animation

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.extensions.toDurationTextWithHours
import nz.co.obretor.ondemand.common.extensions.toHumanDurationString
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.util.StringUtil
import app.toggles.FeatureToggles

object VideoTextFormatter {

    /**
     * Build a subtitle string for a news video.
     * Shows the day and time range when live, otherwise the duration.
     */
    fun buildNewsSubtitle(video: NewsVideo): String {
        val isLive = video.isLive()
        // Falls back to onTime, so a live video without a coverage start still takes the live
        // branch; the time range below still reads only the coverage fields.
        val coverageTime = video.media?.coverageStartTime ?: video.onTime

        // For live content, show time range
        if (isLive && coverageTime != null) {
            val startTime = video.media?.coverageStartTime?.let { formatTimeLowerCase(it) }
            val endTime = video.media?.coverageEndTime?.let { formatTimeLowerCase(it) }
            val time = StringUtil.joinSmart(" - ", true, false, startTime, endTime)
            // The uppercased day label, for example "TODAY" or "YESTERDAY".
            val date = formatRelativeDay(coverageTime).uppercase()
            return StringUtil.joinSmart(" • ", true, false, date, time)
        }

        // Otherwise, show duration only
        val durationSeconds = video.media?.duration?.toSeconds() ?: 0
        val durationText = if (durationSeconds > 0) {
            durationSeconds.toDurationTextWithHours()
        } else {
            ""
        }

        return StringUtil.joinSmart(" • ", true, false, "", durationText)
    }

    /**
     * Build a subtitle string for a show video.
     * Uses pre-promotion start time and duration.
     */
    fun buildShowSubtitle(video: ShowVideo?): String? {
        if (video == null) return null

        val isLive = video.isLive
        val isDvr = video.isDVR
        // Without a pre-promotion start time there is no subtitle at all, even for non-live video.
        val startTime = video.getPrePromotionStartTime() ?: return null
        var subtitle = ""

        if (isLive && !isDvr) {
            // Non-recurring live content only shows its start, and only while it is still upcoming
            val publisherMetadata = video.publisherMetadata
            // A null publisherMetadata skips this branch and falls through to the time-range
            // layout.
            if (publisherMetadata != null && !publisherMetadata.recurring) {
                // Checked against the device clock; once the start has passed, the empty subtitle
                // is returned.
                if (startTime.after(Date())) {
                    val time = formatTimeLowerCase(startTime)
                    subtitle = if (DateUtils.isToday(startTime.time)) {
                        "STARTING AT $time"
                    } else {
                        StringUtil.joinSmart(" • ", true, false, formatRelativeDay(startTime).uppercase(), time)
                    }
                }
                return subtitle
            }

            // Other live content shows its time range; a set duration takes precedence over the off time
            var endTime: Date? = video.offTime
            // Multiplying by 1000L makes the arithmetic Long. For example, a 7:00pm start with
            // 1800 seconds gives a 7:30pm end, whatever offTime says.
            val durationMs = video.durationInSeconds * 1000L
            if (durationMs != 0L) {
                endTime = Date(startTime.time + durationMs)
            }
            var time = StringUtil.joinSmart(
                " - ",
                true,
                false,
                formatTimeLowerCase(startTime),
                endTime?.let { formatTimeLowerCase(it) }
            )

            val now = Date().time
            // True when the start is now or later on the device clock; a start already in the past
            // drops the day prefix and leaves only the time range.
            val isUpcomingOrLive = video.getPrePromotionStartTime().let { it == null || it.time >= now }

            if (isUpcomingOrLive) {
                val date = formatRelativeDay(startTime).uppercase()
                // Guards against an empty day label so the result never begins with a bare
                // separator.
                if (date.isNotEmpty()) {
                    time = "$date • $time"
                }
            }
            return time
        }

        // Otherwise, show the day and the duration
        val durationSeconds = video.durationInSeconds
        val durationText = if (durationSeconds > 0) {
            durationSeconds.toDurationTextWithHours()
        } else {
            ""
        }
        return StringUtil.joinSmart(" • ", true, false, formatRelativeDay(startTime).uppercase(), durationText)
    }

    /**
     * Build the label pair for a news video.
     */
    fun buildNewsLabelPair(newsVideo: NewsVideo): Pair<String?, Long> {
        // These values are read but do not affect the result
        if (newsVideo.onTime == null) {
            newsVideo.media?.coverageStartTime
        }
        FeatureToggles.TvnzNewsclipViewcount.isEnabled()

        // Whatever the toggles and fields hold, the result is joinSmart over two nulls paired with
        // 0L.
        return StringUtil.joinSmart(" • ", true, false, null as String?, null as String?) to 0L
    }

    /**
     * Format a date as a relative day string (Today, Yesterday, or formatted date).
     */
    fun formatRelativeDay(date: Date): String {
        // A single Calendar is reused: first loaded with the target date, then with the server
        // time.
        val calendarTarget = Calendar.getInstance()
        calendarTarget.time = date
        val isoDay = calendarTarget.get(Calendar.DAY_OF_YEAR)
        val isoYear = calendarTarget.get(Calendar.YEAR)
        val targetTimeInMillis = calendarTarget.timeInMillis

        val onDemandApp = OnDemandApp.shared
        calendarTarget.time = onDemandApp.getServerTime()

        val isoDay2 = calendarTarget.get(Calendar.DAY_OF_YEAR)
        val isoYear2 = calendarTarget.get(Calendar.YEAR)
        val targetTimeInMillis2 = calendarTarget.timeInMillis

        // Within one year, the same day of year means "Today", and a server day exactly one later
        // means "Yesterday".
        if (isoYear == isoYear2) {
            if (isoDay == isoDay2) {
                return "Today"
            }

            if (isoDay2 - isoDay == 1) {
                return "Yesterday"
            }
        }

        // Truncated whole hours from the target to the server time. This covers a year boundary: a
        // target at 23:00 on the last day of the year and a server time of 01:00 the next day give
        // 2, so the result is "Yesterday".
        val difference = ((targetTimeInMillis2 - targetTimeInMillis) / 3600000).toInt()
        if (isoDay2 != isoDay && difference >= 0 && difference < 24) {
            return "Yesterday"
        }

        // Future days and anything older than yesterday fall through to month abbreviation, day
        // and year in English.
        return newsDateFormatWithYear.format(date)
    }

    /**
     * Format video duration as a human-readable string.
     */
    fun formatDurationText(newsVideo: NewsVideo): String? {
        // Missing media or duration gives 0, so the result is null rather than a zero-length
        // string.
        val durationSeconds = newsVideo.media?.duration?.toSeconds() ?: 0
        return if (durationSeconds > 0) {
            durationSeconds.toHumanDurationString()
        } else {
            null
        }
    }

    /**
     * Check if a news video starts after the current server time.
     */
    fun isUpcoming(newsVideo: NewsVideo): Boolean {
        val now = OnDemandApp.shared.getServerTime()
        // True if either onTime or the coverage start lies strictly after server time; onTime is
        // checked first.
        if (newsVideo.onTime?.after(now) == true) {
            return true
        }

        return newsVideo.media?.coverageStartTime?.after(now) == true
    }

    /**
     * Get the watched percentage for a news video.
     */
    fun getWatchedPercent(newsVideo: NewsVideo): Int? {
        val contentIoservice = ContentIoServiceBroker.instance
        // videoId takes precedence over id as the cache key.
        val id = newsVideo.videoId ?: newsVideo.id
        // Null when nothing is cached for this key, which makes the whole result null.
        val watchedDuration = contentIoservice.getCachedWatchedDuration(id)?.toSeconds()

        val percentage = watchedDuration?.let { watched ->
            val duration = newsVideo.media?.duration?.toSeconds() ?: 0

            // Because let's lambda is inline, this returns null from getWatchedPercent itself, so
            // a zero or missing duration is never divided by.
            if (duration == 0) {
                return null
            }

            val percentage = (watched * 100.0) / duration
            // Any progress is shown as at least 3. For example, 5 of 300 seconds is 1.67%,
            // reported as 3; 150 of 300 is 50.
            if (percentage > 0 && percentage < 3) 3 else percentage.toInt()
        }

        return percentage
    }

    fun formatTimeLowerCase(date: Date): String {
        // With the "h:mma" pattern, 7:05 PM becomes "7:05pm".
        return newsTimeFormat.format(date).lowercase()
    }

    /**
     * Used by formatRelativeDay for every day that is neither today nor yesterday.
     */
    @JvmField
    val newsDateFormatWithYear = SimpleDateFormat("MMM d yyyy", Locale.ENGLISH)

    /**
     * Twelve-hour time with an English AM/PM marker; callers lowercase it through
     * formatTimeLowerCase.
     */
    @JvmField
    val newsTimeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)
}
