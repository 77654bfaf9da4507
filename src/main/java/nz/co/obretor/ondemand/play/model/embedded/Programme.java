/*
 * Schedule entry for a broadcast slot, built on ShowVideo's on and off times, with an optional
 * channel and a link to the previous entry. It turns those times into display strings: a time slot
 * with a day prefix, start-to-end text, and a series and episode label. It also turns them into
 * live-progress figures measured against a now supplied by the caller. Equality compares only ids.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import nz.co.obretor.ondemand.common.extensions.DateExtensionKtKt;

public final class Programme extends ShowVideo {

    /**
     * Formatters use the device's default locale for the am/pm marker and the weekday name, and
     * each Programme instance creates its own.
     */
    private final SimpleDateFormat TIME_DISPLAY_FORMATTER = new SimpleDateFormat("h:mma", Locale.getDefault());
    private final SimpleDateFormat ON_HOUR_TIME_DISPLAY_FORMATTER = new SimpleDateFormat("ha", Locale.getDefault());
    /**
     * Full weekday name, used for starts that fall neither today nor tomorrow.
     */
    private final SimpleDateFormat WEEKDAY_DISPLAY_FORMATTER = new SimpleDateFormat("EEEE", Locale.getDefault());
    private String channel;
    private Programme previous;

    @Override
    public boolean equals(Object obj) {
        // Only the id decides equality, and times, channel and other fields are ignored. areEqual
        // treats two null ids as equal.
        if (!(obj instanceof Programme) || !Intrinsics.areEqual(getId(), ((Programme) obj).getId())) {
            return false;
        }
        return true;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final String getEpisodeSeason() {
        // With no season number there is no label, even if an episode number exists. Season 3 with
        // episode 5 gives "Series 3, Episode 5"; season 3 alone gives "Series 3".
        if (getSeasonNumber() == null) {
            return null;
        }
        String seasonText = "Series " + getSeasonNumber();
        if (getEpisodeNumber() == null) {
            return seasonText;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(seasonText);
        sb.append(", Episode ");
        sb.append(getEpisodeNumber());
        return sb.toString();
    }

    public final Programme getPrevious() {
        return this.previous;
    }

    public final String getTimeSlot() {
        StringBuilder sb = new StringBuilder();
        Date onTime = getOnTime();
        Date offTime = getOffTime();
        if (onTime == null || offTime == null) {
            return null;
        }
        // A start today gets no day prefix, so the slot begins directly with the time.
        if (!DateUtils.isToday(onTime.getTime())) {
            // Shifting back one day tells whether the start falls on tomorrow.
            if (DateUtils.isToday(new Date(onTime.getTime() - 1000L * 60L * 60L * 24L).getTime())) {
                sb.append("Tomorrow, ");
            } else {
                // Any other day, past or future, shows its full weekday name, for example "Friday,
                // ".
                sb.append(this.WEEKDAY_DISPLAY_FORMATTER.format(onTime));
                sb.append(", ");
            }
        }
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(onTime);
        // Times exactly on the hour drop ":00", so 9:00 shows as "9am".
        if (startCalendar.get(Calendar.MINUTE) == 0) {
            String formatted = this.ON_HOUR_TIME_DISPLAY_FORMATTER.format(onTime);
            // Lowercasing turns "9:30PM" into "9:30pm"; the English locale keeps the case mapping
            // independent of the device language.
            String lowerCased = formatted.toLowerCase(Locale.ENGLISH);
            sb.append(lowerCased);
        } else {
            String formatted = this.TIME_DISPLAY_FORMATTER.format(onTime);
            String lowerCased = formatted.toLowerCase(Locale.ENGLISH);
            sb.append(lowerCased);
        }
        // A start time was just appended, so this is true and the separator is always added. A
        // slot from 21:00 to 22:30 today gives "9pm - 10:30pm"; the same slot tomorrow gives
        // "Tomorrow, 9pm - 10:30pm".
        if (sb.length() > 0) {
            sb.append(" - ");
        }
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(offTime);
        // The end time follows the same on-the-hour rule but never gets a day prefix, even when it
        // falls on a different day.
        if (endCalendar.get(Calendar.MINUTE) == 0) {
            String formatted = this.ON_HOUR_TIME_DISPLAY_FORMATTER.format(offTime);
            String lowerCased = formatted.toLowerCase(Locale.ENGLISH);
            sb.append(lowerCased);
        } else {
            String formatted = this.TIME_DISPLAY_FORMATTER.format(offTime);
            String lowerCased = formatted.toLowerCase(Locale.ENGLISH);
            sb.append(lowerCased);
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        Object id = getId();
        // The hash chains the id with the three formatter hashes, multiplying by 31 at each step.
        int timeHash = (this.TIME_DISPLAY_FORMATTER.hashCode() + ((id == null ? 0 : id.hashCode()) * 31)) * 31;
        int onHourHash = (this.ON_HOUR_TIME_DISPLAY_FORMATTER.hashCode() + timeHash) * 31;
        int weekdayHash = (this.WEEKDAY_DISPLAY_FORMATTER.hashCode() + onHourHash) * 31;
        return weekdayHash;
    }

    public final boolean isPlayingNow(Date now) {
        Intrinsics.checkNotNullParameter(now, "now");
        Date onTime = getOnTime();
        Date offTime = getOffTime();
        // Both bounds are exclusive, so at exactly the start or end instant the programme is not
        // playing. A missing time also counts as not playing.
        if (onTime == null || offTime == null || !now.after(onTime) || !now.before(offTime)) {
            return false;
        }
        return true;
    }

    public final int playedProgress(Date now) {
        Intrinsics.checkNotNullParameter(now, "now");
        // Outside the slot, or with a missing time, progress is 0. These bounds are inclusive, so
        // at exactly the end the result is 100. Callers need the start before the end: if they are
        // equal and now matches them, the divisor is zero and the division throws
        // ArithmeticException.
        if (getOnTime() == null || getOffTime() == null || now.before(getOnTime()) || now.after(getOffTime())) {
            return 0;
        }
        Date onTime = getOnTime();
        // Multiplying in long before dividing gives a whole percentage that truncates down. For
        // example, 45 minutes into a 60-minute slot gives 2,700,000 × 100 / 3,600,000 = 75.
        long difference = (now.getTime() - onTime.getTime()) * 100L;
        Date offTime = getOffTime();
        return (int) (difference / (offTime.getTime() - onTime.getTime()));
    }

    public final int remainingMinutes(Date now) {
        Intrinsics.checkNotNullParameter(now, "now");
        // With no end time the result is 0, whatever now is.
        if (getOffTime() == null) {
            return 0;
        }
        Date offTime = getOffTime();
        long difference = (offTime.getTime() - now.getTime());
        // Once the end has passed, the gap is clamped to 0 so the count never goes negative.
        if (difference < 0) {
            difference = 0;
        }
        // Integer division truncates, so 90 seconds left (90,000 ms) gives 1 minute.
        return (int) (difference / 60000);
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final void setPrevious(Programme programme) {
        this.previous = programme;
    }

    /**
     * Returns null unless both times are set. Otherwise it joins the two times as "start - end"
     * using timeString's format.
     */
    public final String timeText() {
        if (getOnTime() == null || getOffTime() == null) {
            return null;
        }
        Date onTime = getOnTime();
        String start = DateExtensionKtKt.timeString(onTime);
        Date offTime = getOffTime();
        return start + " - " + DateExtensionKtKt.timeString(offTime);
    }
}
