/*
 * Pairs a written half-open interval such as "[2h,1d)" with a message template. withinInterval
 * parses the interval into seconds on first use and caches the result. format fills one
 * placeholder with whole days, hours or minutes.
 */
package nz.co.obretor.ondemand.model;

import android.text.SpannableStringBuilder;

public class DateMessageFormat {

    private final String interval;
    public final String format;
    /**
     * Null until the first withinInterval call, then holds the start and end bounds in seconds,
     * with the start included and the end excluded.
     */
    private int[] intervalSeconds;

    public DateMessageFormat(String interval, String format) {
        this.interval = interval;
        this.format = format;
    }

    /**
     * Keeps only digits and dots, then scales the number by the unit suffix; "2h" gives 7200 and
     * "0" gives 0. A leftover dot makes parseInt throw NumberFormatException.
     */
    private int convertToSeconds(String value) {
        int toSeconds = Integer.parseInt(value.replaceAll("[^0-9.]", ""));
        if (value.endsWith("d")) {
            return toSeconds * 86400;
        }
        if (value.endsWith("h")) {
            return toSeconds * 3600;
        }
        if (value.endsWith("m")) {
            return toSeconds * 60;
        }
        return toSeconds;
    }

    /**
     * Only the first placeholder type found is replaced, checked in the order days, hours,
     * minutes. Division truncates, so 100,000 seconds with "$days" gives 1.
     */
    public SpannableStringBuilder format(int timeLeftSeconds) {
        String format = this.format;
        if (format.contains("$days")) {
            format = format.replaceFirst("\\$days", Integer.toString(timeLeftSeconds / 86400));
        } else if (format.contains("$hours")) {
            format = format.replaceFirst("\\$hours", Integer.toString(timeLeftSeconds / 3600));
        } else if (format.contains("$minutes")) {
            format = format.replaceFirst("\\$minutes", Integer.toString(timeLeftSeconds / 60));
        }
        SpannableStringBuilder result = new SpannableStringBuilder();
        result.append(format);
        return result;
    }

    public boolean withinInterval(int timeLeftSeconds) throws Exception {
        int[] cachedSeconds = this.intervalSeconds;
        boolean within = false;
        // Parses an interval such as "[1h,1h30m)" into start and end seconds on first use
        if (cachedSeconds == null || cachedSeconds.length == 0) {
            String cleaned = this.interval.trim().replaceAll("^\\[|\\]|\\(|\\)$", "");
            String[] intervalValues = cleaned.split(",");
            cachedSeconds = new int[intervalValues.length];
            // Exactly two values are read, so an interval without a comma throws an index error,
            // which DateFormatter catches.
            for (int i = 0; i < 2; i++) {
                int hoursIndex = intervalValues[i].indexOf("h");
                // "1h30m" is split after the h: "1h" gives 3600 and "30m" gives 1800, for 5400 in
                // total. "2h" has its h at the end and takes the else branch.
                if (hoursIndex > 0 && hoursIndex < intervalValues[i].length() - 1) {
                    String hours = intervalValues[i].substring(0, hoursIndex + 1);
                    String minutes = intervalValues[i].substring(hoursIndex + 1);
                    cachedSeconds[i] += convertToSeconds(hours);
                    cachedSeconds[i] += convertToSeconds(minutes);
                } else {
                    cachedSeconds[i] += convertToSeconds(intervalValues[i]);
                }
            }
            this.intervalSeconds = cachedSeconds;
        }
        int[] bounds = this.intervalSeconds;
        if (bounds != null && timeLeftSeconds >= bounds[0] && timeLeftSeconds < bounds[1]) {
            within = true;
        }
        return within;
    }
}
