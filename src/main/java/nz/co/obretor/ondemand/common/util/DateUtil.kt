package nz.co.obretor.ondemand.common.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.extensions.toDurationText
import nz.co.obretor.ondemand.common.extensions.toSeconds
import nz.co.obretor.ondemand.common.model.embedded.ShowVideo

object DateUtil {

    /**
     * 168 hours is 7 days, 96 is 4 days and 48 is 2 days.
     */
    const val HOURS_LEFT_TO_WATCH_THRESHOLD = 168
    const val HOURS_LEFT_TO_WATCH_YELLOW_THRESHOLD = 96
    const val HOURS_LEFT_TO_WATCH_RED_THRESHOLD = 48
    const val DAYS_AGO_THRESHOLD = 3
    const val MIN_TILE_PROGRESS = 3
    const val MAX_TILE_PROGRESS = 95

    /**
     * Locale.ENGLISH keeps month and weekday names in English whatever the device locale is.
     */
    private val onTimeOffTimeFormatWithYear = SimpleDateFormat("MMM d yyyy", Locale.ENGLISH)
    private val liveEventDateFormat = SimpleDateFormat("EEE d MMM", Locale.ENGLISH)
    private val hoursAndSecondsTimeFormat = SimpleDateFormat("h:mma", Locale.ENGLISH)

    private const val HOURS = 24L
    private const val SECONDS = 60L
    private const val MINUTES = 60L
    private const val MILLIS = 1000L

    /**
     * Formats the date to a relative date for display. Either "Today", "Yesterday", days ago or date.
     */
    fun formatVodDate(date: Date?, threshold: Int, context: Context): String? {
        // A null date returns null. Day comparisons use the device's default time zone from
        // Calendar.getInstance.
        return date?.let {
            val today = Calendar.getInstance()

            //On-time Date
            val startCal = Calendar.getInstance()
            startCal.time = date
            val startDay = startCal[Calendar.DAY_OF_YEAR]
            val startYear = startCal[Calendar.YEAR]
            val startMillis = startCal.getTimeInMillis()

            //Today's Date
            today.time = Date()
            val today_day = today[Calendar.DAY_OF_YEAR]
            val today_year = today.get(Calendar.YEAR)
            val todayMillis = today.getTimeInMillis()

            // Calendar days are only compared within the same year. Across a year boundary, or
            // past the threshold, the elapsed-hours branch below decides.
            if (startYear == today_year) {
                if (startDay == today_day) {                //Published today
                    return "Today"

                } else if (today_day - startDay == 1) { //Published yesterday
                    return "Yesterday"

                } else if (today_day - startDay in 2..threshold) { //Published within threshold days

                    val daysAgo = today_day - startDay
                    return context.resources.getQuantityString(R.plurals.days_ago, daysAgo, daysAgo)
                }
            }

            // Whole hours elapsed, truncated, so 25.9 hours counts as 25.
            var totalHoursAgo = ((todayMillis - startMillis) / (1000 * 60 * 60)).toInt()
            //if great than yesterday and less than 24 hours from upcoming
            if (today_day != startDay && totalHoursAgo >= 0 && totalHoursAgo < HOURS) {
                return "Yesterday"

            } else { //Published longer than threshold days ago

                // With threshold 3 and 50 hours ago, 50 / 24 + 1 = 3 gives "3 days ago". From 72
                // hours on, the date is shown as "MMM d yyyy".
                if (totalHoursAgo >= 0 && totalHoursAgo < HOURS * threshold) { //More than 1 day
                    val daysAgo = totalHoursAgo / HOURS + 1
                    return context.resources.getQuantityString(
                        R.plurals.days_ago,
                        daysAgo.toInt(),
                        daysAgo.toInt()
                    )
                } else {
                    return onTimeOffTimeFormatWithYear.format(date)
                }
            }
        } ?: kotlin.run {
            //Err...just embrace the null
            return null
        }
    }

    /**
     * Formats the date to a relative date for display. Either "Starting at", "Today", "Yesterday", days ago or date.
     */
    fun formatPublishDate(date: Date, serverTime: Date, context: Context, isAdhocType: Boolean): String {
        // Same rules as formatVodDate, but measured against serverTime instead of the device
        // clock, and the threshold is fixed at DAYS_AGO_THRESHOLD.
        val today = Calendar.getInstance()

        //On-time Date
        val startCal = Calendar.getInstance()
        startCal.time = date
        val startDay = startCal[Calendar.DAY_OF_YEAR]
        val startYear = startCal[Calendar.YEAR]
        val startMillis = startCal.getTimeInMillis()

        //Today's Date
        today.time = serverTime
        val today_day = today[Calendar.DAY_OF_YEAR]
        val today_year = today.get(Calendar.YEAR)
        val todayMillis = today.getTimeInMillis()

        if (startYear == today_year) {
            if (startDay == today_day) {                //Published today
                // Adhoc types show 'Starting at' instead of 'Today'
                return if (isAdhocType) "Starting at" else "Today"

            } else if (today_day - startDay == 1) { //Published yesterday
                return "Yesterday"

            } else if (today_day - startDay in 2..DAYS_AGO_THRESHOLD) { //Published within 3 Days

                val daysAgo = today_day - startDay
                return context.resources.getQuantityString(R.plurals.days_ago, daysAgo, daysAgo)
            }
        }

        val totalHoursAgo = ((todayMillis - startMillis) / (1000 * 60 * 60)).toInt()

        //if great than yesterday and less than 24 hours from upcoming
        if (today_day != startDay && totalHoursAgo >= 0 && totalHoursAgo < HOURS) {
            return "Yesterday"

        } else { //Published longer than 3 Days ago

            // 60 hours ago gives 60 / 24 + 1 = 3 days. From 72 hours on, the formatted date is
            // shown.
            if (totalHoursAgo >= 0 && totalHoursAgo < HOURS * DAYS_AGO_THRESHOLD) { //More than 1 day
                val daysAgo = totalHoursAgo / HOURS + 1
                return context.resources.getQuantityString(
                    R.plurals.days_ago,
                    daysAgo.toInt(),
                    daysAgo.toInt()
                )
            } else {
                return onTimeOffTimeFormatWithYear.format(date)
            }
        }
    }


    /**
     * Formats the date of a live event. Either "TODAY", "TOMORROW" or date, paired with whether it is today.
     */
    private fun formatLiveEventDate(longForm: Boolean, date: Date?): Pair<String, Boolean>? {

        return date?.let {
            // One Calendar is reused, so day and year are read before its time is reset to now.
            val onTime = Calendar.getInstance()
            onTime.time = date

            // On-Time Date
            val startDay = onTime[Calendar.DAY_OF_YEAR]
            val startYear = onTime[Calendar.YEAR]

            // Today's Date
            onTime.time = Date()
            val todayDay = onTime[Calendar.DAY_OF_YEAR]
            val todayYear = onTime[Calendar.YEAR]

            if (startYear == todayYear) {
                when {
                    startDay == todayDay -> {
                        // The short form gives an empty label for today, which
                        // formatLiveTileMetadata shows as the time only.
                        return Pair<String, Boolean>("${if (longForm) "TODAY" else ""}", true)
                    }
                    // Only checked within the same year, so Dec 31 to Jan 1 shows the formatted
                    // date instead of "TOMORROW".
                    startDay - todayDay == 1 -> { // If Tomorrow
                        return Pair<String, Boolean>("TOMORROW", false)
                    }
                }
            }
            return Pair<String, Boolean>(liveEventDateFormat.format(date).uppercase(Locale.ROOT), false)
        }
    }

    /**
     * Formats the start time for display. Eg. 10:32am
     */
    fun getStartDate(onTimeDate: Date?): Spannable {
        // A null date falls back to the current time. The am/pm marker is lowercased, e.g.
        // "10:32am".
        return SpannableString.valueOf(hoursAndSecondsTimeFormat.format((onTimeDate ?: Date())).lowercase(Locale.ROOT))
    }

    private fun getDurationInSeconds(duration: String): Int {
        return duration.toSeconds()
    }

    /**
     * Formats the duration to display onto a tile. Eg. 30m or 2h 15m or 3h 00m
     */
    fun getDurationWithText(duration: String): String? {
        val durationInSeconds = getDurationInSeconds(duration)
        // Zero or negative durations give null rather than "0m".
        return if (durationInSeconds > 0) durationInSeconds.toDurationText() else null
    }

    /**
     * Formats the on and off time of a live tile for display. Eg. TOMORROW  •  7:00pm - 8:00pm
     */
    fun formatLiveTileMetadata(
        isLiveEvent: Boolean,
        longForm: Boolean = true,
        onTimeDate: Date,
        offTime: Date
    ): Spannable {

        val (date, isToday) = formatLiveEventDate(longForm, onTimeDate)
            ?: Pair("", false)

        // A blank label (short form, today) or a live event shows the bare on time with no day
        // prefix.
        var onTimeText = if (date.isBlank() || isLiveEvent) {
            hoursAndSecondsTimeFormat.format(onTimeDate).lowercase(Locale.ROOT)
        } else {
            "$date  •  " + hoursAndSecondsTimeFormat.format(onTimeDate).lowercase(Locale.ROOT)
        }

        // The end time is added in long form, or in short form only when the event is today. Short
        // form tomorrow gives "TOMORROW  •  7:00pm".
        if(longForm || isToday) {
            onTimeText = "$onTimeText - " + hoursAndSecondsTimeFormat.format(offTime).lowercase(Locale.ROOT)
        }

        return SpannableString.valueOf(onTimeText)
    }

    fun hoursLeftToWatch(interval: Date): Int? {
        val nowDate = Date()
        return hoursBetween(nowDate, interval)
    }

    /**
     * Formats interval to TextView text for display. Eg. 19 hours left to watch...
     */
    fun timeLeftToWatch(
        isLiveOrUpcoming: Boolean,
        offtime: Date?,
        threshold: Int,
        context: Context
    ): Pair<String, Int>? {
        // Returns null when live or upcoming, when offtime is null, or when more than threshold
        // hours are left.
        if (!isLiveOrUpcoming) {
            offtime?.run {
                val hours = hoursBetween(
                    Date(),
                    offtime
                ).let {
                    // Under one hour truncates to 0, which is shown as 1 so the text never reads
                    // "0 hours".
                    if (it == 0) 1 else it
                }
                if (hours <= threshold) {

                    // Beyond 24 hours the count switches from hours to days.
                    val text = if (hours > 24) {

                        val now = Date()

                        //On-time Date
                        val startCal = Calendar.getInstance()
                        startCal.time = offtime
                        val startDay = startCal[Calendar.DAY_OF_YEAR]
                        val startYear = startCal[Calendar.YEAR]

                        //Today's Date
                        startCal.time = now
                        val today_startDay = startCal[Calendar.DAY_OF_YEAR]
                        val today_startYear = startCal[Calendar.YEAR]

                        // In the same year this is the calendar-day difference. Across years it is
                        // hours / 24 rounded half up, so 60 hours gives 2.5 and then 3.
                        val diff = if (startYear == today_startYear) {
                            startDay - today_startDay
                        } else {
                            (hours.toDouble() / 24.00).roundToInt()
                        }

                        context.resources.getQuantityString(
                            R.plurals.days_left_to_view,
                            diff,
                            diff
                        )
                    } else {
                        context.resources.getQuantityString(
                            R.plurals.hours_left_to_watch,
                            hours,
                            hours
                        )
                    }
                    return Pair(text, hours)
                }
            }
        }
        return null
    }

    /**
     * Formats the time for display. Eg. 10:32am
     */
    fun Date.newsTimeString(): String {
        return this.let { hoursAndSecondsTimeFormat.format(it).lowercase(Locale.ROOT) }
    }

    /**
     * Calculate number of hours between two dates.
     */
    fun hoursBetween(date: Date, expiryDate: Date): Int {
        // The result is absolute, so argument order doesn't matter. It is truncated to whole
        // hours, so 119 minutes gives 1.
        val diff = abs(date.time - expiryDate.time)
        val diffHours = (diff / (MINUTES * SECONDS * MILLIS))
        return diffHours.toInt()
    }

    /**
     * Returns `true` if the [serverTime] is after or equal to the [expiryDate]
     */
    fun isAfter(serverTime: Date, expiryDate: Date): Boolean {
        // Equal times count as after.
        return serverTime.time >= expiryDate.time
    }

    /**
     * Returns `true` if the current time is after given [showTime]
     */
    fun isLiveNow(showTime: Date?): Boolean {
        // The show time must be strictly before now; null is never live.
        return if (showTime == null) false else (showTime.time < Date().time)
    }

    /**
     * Returns `true` if the [ShowVideo] is playing now
     */
    fun ShowVideo.isPlayingNow(now: Date, onTimeDate: Date, offTimeDate: Date): Boolean {
        // Exclusive at both ends: exactly at the on or off time is not playing.
        return now.after(onTimeDate) && now.before(offTimeDate)
    }

    /**
     * returns the [Date] for the first millisecond of the selected day
     */
    fun startOfDate(date: Date): Date {
        // Uses the device's default time zone, as endOfDate does.
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    /**
     * returns the [Date] for the last millisecond of the selected day
     */
    fun endOfDate(date: Date): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)
        return cal.time
    }

    /**
     * return [Date] minus selected days
     */
    fun minusDays(startTime: Date, days: Int): Date {
        // Subtracts fixed 24-hour blocks, so 2 days is 172,800,000 ms. Across a daylight-saving
        // change the local clock time shifts by an hour.
        return Date(startTime.time - (days * (HOURS * SECONDS * MINUTES * MILLIS)))
    }

    /**
     * return [Date] plus selected seconds
     */
    fun plusSeconds(startTime: Date, seconds: Int): Date {
        // MILLIS is a Long, so the product is computed in Long.
        return Date(startTime.time + (MILLIS * seconds))
    }

    /**
     * return [Date] minute of hour
     */
    fun getMinuteOfHour(startTime: Date): Int {
        val cal = Calendar.getInstance()
        cal.time = startTime
        return cal.get(Calendar.MINUTE)
    }

    fun secondsBetween(start: Date, end: Date): Int {
        // The millisecond difference is truncated to whole seconds before abs, so -1,500 ms gives
        // 1.
        val diff = ((start.time - end.time) / 1000).toInt()
        return abs(diff)
    }
}
