/*
 * Turns a video's on or off time into short availability text. It measures the seconds from the
 * app's current date to that time, then returns the first message whose range holds the value. The
 * constructor builds two ordered tables of DateMessageFormat entries once: formatTimeLeftToWatch
 * checks offTime against the expiry table, and formatVideoAvailableMessage checks onTime against
 * the publish table. Both return an empty builder when the time is missing, no range matches, or
 * every matching attempt throws.
 */
package nz.co.obretor.ondemand.model;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;

import q1.g_2;

import util.DateUtil;

public final class DateFormatter {

    private final List<DateMessageFormat> expiryDateMessages;
    private final List<DateMessageFormat> publishDateMessages;

    public DateFormatter() {
        List<DateMessageFormat> expiry = new ArrayList<>();
        // Ranges are half-open and adjacent, and they are tried in list order. For example, 90,000
        // seconds falls in [1d,2d) and reads "1 day left to watch". Values of 28 days or more
        // match no entry, which gives empty text.
        expiry.add(new DateMessageFormat("[0,1h)", "Final hour to watch"));
        expiry.add(new DateMessageFormat("[1h,2h)", "1 hour left to watch"));
        expiry.add(new DateMessageFormat("[2h,1d)", "$hours hours left to watch"));
        expiry.add(new DateMessageFormat("[1d,2d)", "1 day left to watch"));
        expiry.add(new DateMessageFormat("[2d,4d)", "$days days left to watch"));
        expiry.add(new DateMessageFormat("[4d,28d)", "$days days left to watch"));
        this.expiryDateMessages = expiry;
        List<DateMessageFormat> publish = new ArrayList<>();
        // For example, 5,400 seconds falls in [1h30m,2h) and reads "Available in 2 hours". 8,000
        // seconds falls in [2h,26h), where $hours is 8000/3600, which is 2.
        publish.add(new DateMessageFormat("[0,2m)", "Available in a couple of mins"));
        publish.add(new DateMessageFormat("[2m,1h)", "Available in $minutes minutes"));
        publish.add(new DateMessageFormat("[1h,1h30m)", "Available in 1 hour"));
        publish.add(new DateMessageFormat("[1h30m,2h)", "Available in 2 hours"));
        publish.add(new DateMessageFormat("[2h,26h)", "Available in $hours hours"));
        this.publishDateMessages = publish;
    }

    public final SpannableStringBuilder formatTimeLeftToWatch(ShowVideo video) {
        g_2.e(video, "video");
        if (video.getOffTime() == null) {
            return new SpannableStringBuilder();
        }
        Date now = OnDemandApp.Companion.getCurrentDate();
        Date offTime = video.getOffTime();
        g_2.c(offTime);
        int timeLeftSeconds = DateUtil.secondsBetween(now, offTime);
        for (DateMessageFormat message : this.expiryDateMessages) {
            try {
                if (message.withinInterval(timeLeftSeconds)) {
                    SpannableStringBuilder result2 = message.format(timeLeftSeconds);
                    g_2.d(result2, "message.format(timeLeftSeconds)");
                    return result2;
                }
            } catch (Exception e) {
            }
        }
        return new SpannableStringBuilder();
    }

    public final SpannableStringBuilder formatVideoAvailableMessage(ShowVideo video) {
        g_2.e(video, "video");
        if (video.getOnTime() == null) {
            return new SpannableStringBuilder();
        }
        Date now = OnDemandApp.Companion.getCurrentDate();
        Date onTime = video.getOnTime();
        g_2.c(onTime);
        int timePublishedSeconds = DateUtil.secondsBetween(now, onTime);
        for (DateMessageFormat message : this.publishDateMessages) {
            try {
                if (message.withinInterval(timePublishedSeconds)) {
                    SpannableStringBuilder result2 = message.format(timePublishedSeconds);
                    g_2.d(result2, "message.format(timePublishedSeconds)");
                    return result2;
                }
            } catch (Exception e) {
            }
        }
        return new SpannableStringBuilder();
    }
}
