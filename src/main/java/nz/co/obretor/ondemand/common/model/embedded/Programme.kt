/*
 * Holds one scheduled broadcast slot on top of the ShowVideo fields, adding an audience advisory
 * and turning season, episode, certification and the onTime/offTime pair into display text. The
 * time helpers return null or 0 when either time is missing, and take the current time as a
 * parameter wherever they compare against now. The three SimpleDateFormat fields belong to each
 * instance and are transient, so Gson skips them.
 */
package nz.co.obretor.ondemand.common.model.embedded

import android.content.Context
import android.text.SpannableString
import android.text.format.DateUtils
import com.welveza.core4.text.span.CustomFontSpan
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.common.R
import nz.co.obretor.ondemand.common.extensions.minus
import nz.co.obretor.ondemand.common.extensions.shortTimeString
import nz.co.obretor.ondemand.common.extensions.timeString
import nz.co.obretor.ondemand.common.util.DateUtil

class Programme : ShowVideo() {

    @SerializedName("audienceAdvisory")
    var audienceAdvisory: String? = null

    /**
     * Null whenever seasonNumber is null, even if episodeNumber is set; season 2, episode 5 gives
     * "Series 2, Episode 5", and season 2 alone gives "Series 2".
     */
    val episodeSeason: String?
        get() {
            return seasonNumber?.let { season ->
                var episodeSeason = "Series $season"
                episodeNumber?.let { episode ->
                    episodeSeason += ", Episode $episode"
                }
                episodeSeason
            }
        }

    /**
     * Generates a Java overload without colorRating, so Java callers get the white style.
     */
    @JvmOverloads
    fun getEpisodeSeasonAndCertification(
        context: Context?,
        colorRating: Boolean = false
    ): SpannableString? {
        val episodeSeason = this.episodeSeason
        // Certification and advisory are joined with no separator, and a missing part counts as
        // empty.
        val certificationLabel = (certification ?: "") + (audienceAdvisory ?: "")
        var string: SpannableString? = null
        if (episodeSeason != null || certificationLabel.isNotEmpty()) {
            // With a null context no span is built, so the result stays null even when there is
            // text.
            context?.let {
                val boldSpan = CustomFontSpan(
                    it, if (colorRating)
                        R.style.TextAppearance_Bold_Blue
                    else
                        R.style.TextAppearance_Bold_White
                )
                // Only the certification part is bold: the whole string when there is no season
                // text, and nothing when there is season text but no certification.
                if (episodeSeason == null) {
                    string = SpannableString(certificationLabel)
                    string?.setSpan(boldSpan, 0, certificationLabel.length, 0)
                } else {
                    if (certificationLabel.isEmpty()) {
                        string = SpannableString(episodeSeason)
                    } else {
                        string = SpannableString("$episodeSeason | $certificationLabel")
                        // The span runs from the first occurrence of the label to the end; "Series
                        // 1 | M" with label "M" spans 11 to 12.
                        string?.setSpan(
                            boldSpan,
                            string?.indexOf(certificationLabel) ?: 0,
                            string?.length ?: 0,
                            0
                        )
                    }
                }
            }
        }
        return string
    }

    /**
     * A start time on a later day gets a "Tomorrow, " or weekday prefix, then start and end are
     * formatted and joined by " - "; in an English locale a slot today from 7:00pm to 7:30pm gives
     * "7pm - 7:30pm".
     */
    fun getTimeSlot(): String? {
        val timeSlotString = StringBuilder()
        onTime?.let { curOnTime ->
            offTime?.let { curOffTime ->
                if (!DateUtils.isToday(curOnTime.time)) {
                    // If not today, either tomorrow or day of week
                    if (DateUtils.isToday(DateUtil.minusDays(curOnTime, 1).time))
                        // If the start minus one day is today, the start is tomorrow; any other
                        // day, past or future, shows the weekday name.
                        timeSlotString.append("Tomorrow, ")
                    else {
                        timeSlotString.append(WEEKDAY_DISPLAY_FORMATTER.format(curOnTime))
                        timeSlotString.append(", ")
                    }
                }
                // Minute zero picks the "ha" pattern, so 9:00 becomes "9am" rather than "9:00am";
                // lowercasing with an English locale turns "PM" into "pm".
                if (DateUtil.getMinuteOfHour(curOnTime) == 0) {
                    timeSlotString.append(ON_HOUR_TIME_DISPLAY_FORMATTER.format(curOnTime).lowercase(Locale.ENGLISH))
                } else {
                    timeSlotString.append(TIME_DISPLAY_FORMATTER.format(curOnTime).lowercase(Locale.ENGLISH))
                }
                if (timeSlotString.isNotEmpty())
                    timeSlotString.append(" - ")
                if (DateUtil.getMinuteOfHour(curOffTime) == 0) {
                    timeSlotString.append(ON_HOUR_TIME_DISPLAY_FORMATTER.format(curOffTime).lowercase(Locale.ENGLISH))
                } else {
                    timeSlotString.append(TIME_DISPLAY_FORMATTER.format(curOffTime).lowercase(Locale.ENGLISH))
                }
                return timeSlotString.toString()
            }
        }
        return null
    }

    var channel: String? = null
    var previous: Programme? = null

    /**
     * Starts from the parent's hash and folds in each formatter and channel with the
     * multiply-by-31 step; a null channel adds 0.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + TIME_DISPLAY_FORMATTER.hashCode()
        result = 31 * result + ON_HOUR_TIME_DISPLAY_FORMATTER.hashCode()
        result = 31 * result + WEEKDAY_DISPLAY_FORMATTER.hashCode()
        result = 31 * result + (channel?.hashCode() ?: 0)
        return result
    }

    /**
     * The patterns use the device default locale: "h:mma" gives hour, minutes and the AM/PM
     * marker, "ha" drops the minutes, and "EEEE" gives the full weekday name.
     */
    @Transient private val TIME_DISPLAY_FORMATTER = SimpleDateFormat("h:mma", Locale.getDefault())
    @Transient private val ON_HOUR_TIME_DISPLAY_FORMATTER = SimpleDateFormat("ha", Locale.getDefault())
    @Transient private val WEEKDAY_DISPLAY_FORMATTER = SimpleDateFormat("EEEE", Locale.getDefault())

    override fun equals(other: Any?): Boolean {
        // Two programmes are equal when they share an id, whatever their times or channel.
        return other is Programme && this.id == other.id
    }

    /**
     * Both bounds are exclusive, so a now exactly at onTime or offTime is not playing.
     */
    fun isPlayingNow(now: Date): Boolean {
        val curOnTime = onTime
        val curOffTime = offTime
        return curOnTime != null && curOffTime != null && now.after(curOnTime) && now.before(curOffTime)
    }

    /**
     * Gives elapsed time as a share of the slot in percent, with toInt dropping any fraction; 15
     * minutes into a 60-minute slot gives 15*100/60 = 25. Outside the slot it returns 0.
     */
    fun playedProgress(now: Date): Int {
        onTime?.let { curOnTime ->
            offTime?.let { curOffTime ->
                if (now.before(curOnTime) || now.after(curOffTime)) {
                    return 0
                }
                val diff = now - curOnTime
                val total = curOffTime - curOnTime
                val progress = (diff * 100 / total).toInt()
                return progress
            }
        }
        return 0
    }

    /**
     * Divides by 1000 and then by 60, so the difference is taken as milliseconds and partial
     * minutes are dropped; 90,000 ms left gives 1. A past or missing offTime gives 0.
     */
    fun remainingMinutes(now: Date): Int {
        offTime?.let { curOffTime ->
            val diff = curOffTime - now
            if (diff < 0) {
                return 0
            }
            return (diff / 1000 / 60).toInt()
        }
        return 0
    }

    /**
     * Both ends use the same extension, shortTimeString when inShort is true and timeString
     * otherwise.
     */
    fun timeText(inShort: Boolean = false): String? {
        onTime?.let { curOnTime ->
            offTime?.let { curOffTime ->
                return if (inShort) {
                    "${curOnTime.shortTimeString()} - ${curOffTime.shortTimeString()}"
                } else {
                    "${curOnTime.timeString()} - ${curOffTime.timeString()}"
                }
            }
        }
        return null
    }
}
