/*
 * Builds the display strings for sports videos: titles joined from title, phase, details and
 * competition, coloured meta and status lines, relative day labels, schedule lines and integer
 * percentages. The meta and status builders pick the schedule line for live videos and otherwise
 * use getTimeLeftToView or getRelativeDayLabel, so those helpers feed them. Comparisons against
 * "now" use the application's server time, not the device clock, while day and year fields come
 * from a default Calendar in the device time zone. The formatter fields are shared by the methods
 * below.
 */
package draranex

import com.welveza.core4.extensions.isNotNullOrBlank
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.extensions.timeString
import nz.co.obretor.ondemand.common.extensions.toHumanDurationString
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.embedded.BaseVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.ContentIoServiceBroker
import nz.co.obretor.ondemand.common.util.DateUtil
import nz.co.obretor.ondemand.common.util.StringUtil
import nz.co.obretor.ondemand.tv.R
import kotlin.math.roundToInt

object SportsVideoFormatter {

    /**
     * Locale.ENGLISH keeps month and weekday names in English whatever the device language is.
     */
    @JvmField
    val weekdayDateFormat = SimpleDateFormat("EEE d MMM", Locale.ENGLISH)
    @JvmField
    val dayMonthYearFormat = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)
    @JvmField
    val monthDayYearFormat = SimpleDateFormat("MMM d yyyy", Locale.ENGLISH)
    /**
     * "h:mma" yields text such as "7:30PM"; formatTime lowercases it to "7:30pm".
     */
    @JvmField
    val timeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)

    @JvmStatic
    fun buildDetailedTitle(sportsVideo: SportsVideo): String? {
        // Only a null shortTitle falls back to title; a blank shortTitle is kept as it is.
        var shortEnglishTitle = sportsVideo.shortTitle ?: sportsVideo.title
        var phase = sportsVideo.phase?.trim()
        shortEnglishTitle = if (!shortEnglishTitle.isNullOrBlank() || !phase.isNullOrBlank()) {
            StringUtil.joinSmart(
                ": ",
                true,
                false,
                *arrayOf(
                    shortEnglishTitle?.trim(),
                    phase
                )
            )
        } else {
            null
        }
        var details = sportsVideo.details?.trim()
        shortEnglishTitle = if (!details.isNullOrBlank() || !shortEnglishTitle.isNullOrBlank()) {
            StringUtil.joinSmart(" - ", true, false, *arrayOf(shortEnglishTitle, details))
        } else {
            null
        }
        // details is reused here to hold the trimmed competition title.
        details = sportsVideo.competition?.title?.trim()
        return if (!shortEnglishTitle.isNullOrBlank() || !details.isNullOrBlank()) {
            StringUtil.joinSmart(" \u2022 ", true, false, *arrayOf(shortEnglishTitle, details))
        } else {
            null
        }
    }

    @JvmStatic
    fun buildSubtitle(sportsVideo: SportsVideo): String? {
        var shortEnglishTitle = sportsVideo.shortTitle ?: sportsVideo.title
        var phase = sportsVideo.phase?.trim()
        shortEnglishTitle = if (!shortEnglishTitle.isNullOrBlank() || !phase.isNullOrBlank()) {
            StringUtil.joinSmart(
                ": ",
                true,
                false,
                *arrayOf(
                    shortEnglishTitle?.trim(),
                    phase
                )
            )
        } else {
            null
        }
        // phase is reused here to hold the trimmed details.
        phase = sportsVideo.details?.trim()
        return if (!phase.isNullOrBlank() || !shortEnglishTitle.isNullOrBlank()) {
            StringUtil.joinSmart(" - ", true, false, *arrayOf(shortEnglishTitle, phase))
        } else {
            null
        }
    }

    @JvmStatic
    fun buildCompetitionTitle(sportsVideo: SportsVideo): String? {
        val competitionTitle = sportsVideo.competition?.title?.trim()
        val phase = sportsVideo.phase?.trim()
        val competitionPhase = if (!competitionTitle.isNullOrBlank() || !phase.isNullOrBlank()) {
            StringUtil.joinSmart(": ", true, false, *arrayOf(competitionTitle, phase))
        } else {
            null
        }
        val details = sportsVideo.details?.trim()
        return if (!competitionPhase.isNullOrBlank() || !details.isNullOrBlank()) {
            StringUtil.joinSmart(" - ", true, false, *arrayOf(competitionPhase, details))
        } else {
            null
        }
    }

    @JvmStatic
    fun getDisplayTitle(sportsVideo: SportsVideo): String? {
        var title = sportsVideo.title
        if (title != null) {
            title = title.trim()
        }
        // Only a null title falls back to the trimmed shortTitle; a blank title comes back as an
        // empty string.
        return title ?: sportsVideo.shortTitle?.trim()
    }

    @JvmStatic
    fun buildMetaSpannable(sportsVideo: SportsVideo): Spannable? {
        return if (sportsVideo.videoType.equals("live", true)) {
            formatScheduleWithCoverage(sportsVideo)?.let { SpannableString.valueOf(it) }
        } else {
            val builder = SpannableStringBuilder()
            if (sportsVideo.videoType.isNotNullOrBlank()) {
                builder.append(sportsVideo.videoType!!.uppercase(Locale.ROOT))
            }
            val result = getTimeLeftToView(sportsVideo)
            if (result != null) {
                if (builder.length > 0) {
                    builder.append(" \u2022 ")
                }
                val hoursLeftToView = result.second
                val timeLeftText = result.first
                val color: Int
                // Below 96 hours left the text is coloured. For example, 30 hours uses the
                // under-48 colour, 60 hours uses OrangeyYellow, and 120 hours stays uncoloured.
                if (hoursLeftToView < 96) {
                    val context: Context = OnDemandApp.shared
                    if (hoursLeftToView < 48) {
                        color = R.color.TvnzRed
                    } else {
                        color = R.color.OrangeyYellow
                    }
                    val yellowYellowColor = ContextCompat.getColor(context, color)
                    val colorSpan = ForegroundColorSpan(yellowYellowColor)
                    val startLength = builder.length
                    builder.append(timeLeftText)
                    // INCLUSIVE_EXCLUSIVE means text later appended at the span's end is not
                    // coloured.
                    builder.setSpan(colorSpan, startLength, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    builder.append(timeLeftText)
                }
            } else {
                // Coverage start time wins; onTime is used only when there is no media or no
                // coverage start.
                val media = sportsVideo.media
                var date: Date? = if (media != null) {
                    media.coverageStartTime
                } else {
                    null
                }
                if (date == null) {
                    date = sportsVideo.onTime
                }
                val relativeDayLabel = if (date != null) {
                    getRelativeDayLabel(date)
                } else {
                    null
                }
                if (relativeDayLabel != null) {
                    if (builder.length > 0) {
                        builder.append(" \u2022 " + relativeDayLabel)
                    } else {
                        builder.append(relativeDayLabel)
                    }
                }
            }
            builder
        }
    }

    @JvmStatic
    fun buildStatusSpannable(sportsVideo: SportsVideo): Spannable? {
        return if (sportsVideo.videoType.equals("live", true)) {
            formatScheduleWithCoverage(sportsVideo)?.let { SpannableString.valueOf(it) }
        } else {
            val builder = SpannableStringBuilder()
            val result = getTimeLeftToView(sportsVideo)
            if (result != null) {
                val hoursLeftToView = result.second
                val timeLeftText = result.first
                val color: Int
                if (hoursLeftToView < 96) {
                    val colorRes = if (hoursLeftToView < 48) {
                        R.color.TvnzRed
                    } else {
                        R.color.OrangeyYellow
                    }
                    color = ContextCompat.getColor(OnDemandApp.shared, colorRes)
                    val colorSpan = ForegroundColorSpan(color)
                    val startLength = builder.length
                    builder.append(timeLeftText.uppercase(Locale.ROOT))
                    builder.setSpan(colorSpan, startLength, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                else {
                    builder.append(timeLeftText.uppercase(Locale.ROOT))
                }
            }
            else {
                val media = sportsVideo.media
                var date = if (media != null) {
                    media.coverageStartTime
                }
                else {
                    null
                }
                if (date == null) {
                    date = sportsVideo.onTime
                }
                val relativeDayLabel = if (date != null) {
                    getRelativeDayLabel(date).uppercase(Locale.ROOT)
                } else {
                    null
                }
                if (relativeDayLabel != null) {
                    builder.append(relativeDayLabel)
                }
            }
            val media2 = sportsVideo.media
            val duration = if (media2 != null) {
                media2.duration
            }
            else {
                null
            }
            // A missing media or duration counts as 0 seconds, so no duration label is added.
            val seconds = duration?.toSeconds() ?: 0
            // Short duration label such as "1 min", "45 mins", "2 hrs" or "1h 30m"
            var durationText: String? = null
            if (seconds > 0) {
                durationText = if (seconds < 0) {
                    ""
                } else {
                    // Integer division: 119 s is 1 minute, giving "1 min". 90 minutes gives "1h
                    // 30m" and 120 minutes gives "2 hrs". Exactly 60 minutes is not over 60, so it
                    // gives "60 mins".
                    val minutes = seconds / 60
                    if (minutes <= 1) {
                        "1 min"
                    } else if (minutes > 60) {
                        val text = StringBuilder()
                        val hours = minutes / 60
                        val remainingMinutes = minutes % 60
                        text.append(hours.toString())
                        if (remainingMinutes > 0) {
                            text.append("h " + remainingMinutes + "m")
                        } else {
                            text.append(if (hours == 1) " hr" else " hrs")
                        }
                        text.toString()
                    } else {
                        "$minutes mins"
                    }
                }
            }
            if (durationText != null) {
                val upperDuration = durationText.uppercase(Locale.ROOT)
                if (builder.length > 0) {
                    builder.append(" \u2022 " + upperDuration)
                } else {
                    builder.append(upperDuration)
                }
            }
            builder
        }
    }

    @JvmStatic
    fun getRelativeDayLabel(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        val numberOfDays = calendar[Calendar.DAY_OF_YEAR]
        val numberOfYears = calendar[Calendar.YEAR]
        val numberOfDays2 = calendar.timeInMillis
        calendar.time = OnDemandApp.shared.getServerTime()
        val numberOfDays3 = calendar[Calendar.DAY_OF_YEAR]
        val numberOfYears2 = calendar[Calendar.YEAR]
        val now = calendar.timeInMillis
        return if (numberOfYears == numberOfYears2) {
            // Positive means the date is in the past. A future date gives a negative value, which
            // shows the date.
            when (val daysBetween = numberOfDays3 - numberOfDays) {
                0 -> {
                    "Today"
                }
                1 -> {
                    "Yesterday"
                }
                in Int.MIN_VALUE..-1 -> {
                    monthDayYearFormat.format(date)
                }
                in 2..3 -> {
                    OnDemandApp.shared.resources.getQuantityString(R.plurals.days_ago, daysBetween, daysBetween)
                }
                else -> {
                    // Elapsed hours are truncated to whole hours before the thresholds below are
                    // checked.
                    val hoursSince = ((now - numberOfDays2) / (1000 * 60 * 60)).toInt()
                    if (numberOfDays3 != numberOfDays && hoursSince < 24) {
                        "Yesterday"
                    } else if (hoursSince < 72) {
                        val days = hoursSince / 24 + 1
                        OnDemandApp.shared.resources.getQuantityString(R.plurals.days_ago, days, days)
                    } else {
                        monthDayYearFormat.format(date)
                    }
                }
            }
        } else {
            // Across a year boundary, day-of-year numbers can't be compared, so elapsed hours
            // decide. For example, 10 hours spanning midnight on a different day gives
            // "Yesterday", 50 hours gives 50/24+1 = 3 days ago, and 72 hours or more gives the
            // formatted date.
            val hoursSince = ((now - numberOfDays2) / (1000 * 60 * 60)).toInt()
            if (numberOfDays3 != numberOfDays && hoursSince < 24) {
                "Yesterday"
            } else if (hoursSince < 72) {
                val days = hoursSince / 24 + 1
                OnDemandApp.shared.resources.getQuantityString(R.plurals.days_ago, days, days)
            } else {
                monthDayYearFormat.format(date)
            }
        }
    }

    @JvmStatic
    fun formatAirDate(date: Date): String {
        // The result reads "on " plus weekday, day and month, then " at " and the timeString of
        // the date.
        val time = date.timeString()
        return "on " + weekdayDateFormat.format(date) + " at " + time
    }

    @JvmStatic
    fun getDurationText(sportsVideo: SportsVideo): String? {
        val media = sportsVideo.media
        val duration = if (media != null) {
            media.duration
        }
        else {
            null
        }
        val seconds = duration?.toSeconds() ?: 0
        val durationText = if (seconds > 0) {
            seconds.toHumanDurationString()
        }
        else {
            null
        }
        return durationText
    }

    @JvmStatic
    fun getHoursLeftToView(sportsVideo: BaseVideo): Int? {
        if (sportsVideo.offTime == null) {
            return null
        }
        val now = OnDemandApp.shared.getServerTime()
        val offTime = sportsVideo.offTime!!
        return DateUtil.hoursBetween(now, offTime)
    }

    @JvmStatic
    fun isUpcoming(sportsVideo: BaseVideo): Boolean {
        val cal = OnDemandApp.shared.getServerTime()
        val onTime = sportsVideo.onTime
        if (onTime != null && onTime.after(cal)) {
            return true
        }
        val media = sportsVideo.media
        if (media != null) {
            val coverageStartTime = media.coverageStartTime
            if (coverageStartTime != null && coverageStartTime.after(cal)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun getCoverageProgress(sportsVideo: BaseVideo): Int? {
        val cal = OnDemandApp.shared.getServerTime()
        val media = sportsVideo.media
        if (media != null) {
            val coverageStartTime = media.coverageStartTime
            if (coverageStartTime != null && coverageStartTime.before(cal)) {
                val coverageMedia = sportsVideo.media!!
                if (coverageMedia.coverageEndTime != null) {
                    val coverageEndTime = coverageMedia.coverageEndTime
                    if (coverageEndTime == null || !coverageEndTime.before(cal)) {
                        // Zero-length coverage returns 100 before the division, so it never
                        // divides by zero. For coverage from 10:00 to 12:00, checking at 11:00
                        // gives 50.
                        val coverageDuration = coverageMedia.coverageEndTime!!.time - coverageMedia.coverageStartTime!!.time
                        if (coverageDuration == 0L) {
                            return 100
                        }
                        val diff = cal.time - coverageMedia.coverageStartTime!!.time
                        val rawProgress = diff * 100.0 / coverageDuration
                        // At 10:01 in the same window the raw value is about 0.83, which is raised
                        // to 3 so a started event shows some progress.
                        if (rawProgress > 0.0 && rawProgress < 3.0) {
                            return 3
                        }
                        return (diff * 100.0f / coverageDuration).toInt()
                    }
                }
                return 100
            }
        }
        return null
    }

    @JvmStatic
    fun formatTime(date: Date): String {
        // Lowercases the AM/PM marker, so "7:30PM" becomes "7:30pm".
        return timeFormat.format(date).lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun formatScheduleWithCoverage(video: SportsVideo): String? {
        val media = video.media ?: return null
        val coverageStart = media.coverageStartTime ?: return null
        
        val currentCal = Calendar.getInstance()
        currentCal.time = coverageStart
        val startDay = currentCal.get(Calendar.DAY_OF_YEAR)
        val startYear = currentCal.get(Calendar.YEAR)
        
        val now = OnDemandApp.shared.getServerTime()
        currentCal.time = now
        val todayDay = currentCal.get(Calendar.DAY_OF_YEAR)
        val todayYear = currentCal.get(Calendar.YEAR)
        
        val dayPart = if (startYear == todayYear) {
            when (startDay - todayDay) {
                0 -> "TODAY"
                1 -> "TOMORROW"
                else -> weekdayDateFormat.format(coverageStart)
            }
        } else {
            weekdayDateFormat.format(coverageStart)
        }.uppercase()
        
        val startTime = formatTime(coverageStart)
        val endTime = media.coverageEndTime?.let { formatTime(it) }
        
        val timePart = StringUtil.joinSmart(
            " - ",
            true,
            false,
            *arrayOf(
                startTime,
                endTime
            )
        )
        
        return "$dayPart \u2022 $timePart"
    }

    @JvmStatic
    fun getTimeLeftToView(sportsVideo: SportsVideo): Pair<String, Int>? {
        val isLive = sportsVideo.videoType != null && sportsVideo.videoType.equals("live", ignoreCase = true)
        if (isLive) {
            return null
        }
        val hoursLeftToView = getHoursLeftToView(sportsVideo)
        if (hoursLeftToView == null) {
            return null
        }
        else if (hoursLeftToView == 0) {
            return Pair(
                OnDemandApp.shared.resources.getString(R.string.less_than_hour_left_to_view),
                0
            )
        }
        else if (hoursLeftToView > 168) {
            return null
        }
        val timeLeft: String
        // Over 24 hours, days are counted by calendar day difference in the same year: 40 hours
        // ending two calendar days ahead gives 2. Across years the hours are divided by 24 and
        // rounded, so 30 hours gives 1.25, which rounds to 1.
        if (hoursLeftToView > 24) {
            val cal = Calendar.getInstance()
            cal.time = sportsVideo.offTime!!
            val offDay = cal[Calendar.DAY_OF_YEAR]
            val offYear = cal[Calendar.YEAR]
            cal.time = OnDemandApp.shared.getServerTime()
            val currentDay = cal[Calendar.DAY_OF_YEAR]
            val currentYear = cal[Calendar.YEAR]
            val days: Int = if (offYear == currentYear) {
                offDay - currentDay
            } else {
                (hoursLeftToView / 24.0).roundToInt()
            }

            timeLeft = OnDemandApp.shared.resources.getQuantityString(R.plurals.days_left_to_view, days, days)
        } else {
            // From 1 to 24 hours the hour count itself picks the plural, so 5 hours gives the
            // hours_left_to_watch text for 5.
            timeLeft = OnDemandApp.shared.resources.getQuantityString(R.plurals.hours_left_to_watch,
                hoursLeftToView, hoursLeftToView)
        }

        return Pair(timeLeft, hoursLeftToView)
    }

    @JvmStatic
    fun getWatchedPercent(sportsVideo: SportsVideo): Int? {
        val watchedSec = ContentIoServiceBroker.instance.getCachedWatchedDuration(sportsVideo.videoId ?: sportsVideo.id)?.toSeconds()
        if (watchedSec == null) {
            return null
        } else {
            val totalSec = sportsVideo.media?.duration?.toSeconds() ?: 0
            if (totalSec == 0) {
                return null
            } else {
                // For example, 30 of 1200 seconds is 2.5, which is raised to 3; 600 of 1200 gives
                // 50, and fractions are truncated.
                val percent = watchedSec * 100.0 / totalSec
                if (percent > 0.0 && percent < 3.0) {
                    return 3
                }
                else {
                    return percent.toInt()
                }
            }
        }
    }
}
