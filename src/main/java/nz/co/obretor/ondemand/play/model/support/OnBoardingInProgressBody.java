/*
 * Serializable request body that holds an onboarding status and the moment onboarding occurred,
 * both as strings under their Gson keys. The no-argument constructor fills in "none" and the
 * current time. That time is formatted in UTC by currentDate as yyyy-MM-ddTHH:mm:ss.SSS followed
 * by Z.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class OnBoardingInProgressBody implements Serializable {
    @SerializedName("onboardingStatus")
    private String onboardingStatus;
    @SerializedName("onboardingOccurred")
    private String onboardingOccurred;

    /**
     * Gives millisecond precision followed by a literal 'Z'. The formatter is set to UTC,
     * so the 'Z' suffix matches the formatted time.
     */
    private static String currentDate() {
        Date date = new Date();
        // Each call builds its own SimpleDateFormat, which matters because that class is not safe
        // for concurrent use.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public final String getOnboardingOccurred() {
        return this.onboardingOccurred;
    }

    public final String getOnboardingStatus() {
        return this.onboardingStatus;
    }

    public final void setOnboardingOccurred(String onboardingOccurred) {
        this.onboardingOccurred = onboardingOccurred;
    }

    public final void setOnboardingStatus(String onboardingStatus) {
        this.onboardingStatus = onboardingStatus;
    }

    /**
     * Stores both values exactly as given, with no null or format checks.
     */
    public OnBoardingInProgressBody(String onboardingStatus, String onboardingOccurred) {
        this.onboardingStatus = onboardingStatus;
        this.onboardingOccurred = onboardingOccurred;
    }

    public OnBoardingInProgressBody() {
        // The timestamp is taken at construction, so it records when the object was created, not
        // when it is later serialized or sent.
        this("none", currentDate());
    }
}
