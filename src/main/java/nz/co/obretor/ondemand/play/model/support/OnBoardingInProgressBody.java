package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Body that records the onboarding status and when it was recorded.
 */
public final class OnBoardingInProgressBody implements Serializable {
    @SerializedName("onboardingStatus")
    private String onboardingStatus;
    @SerializedName("onboardingOccurred")
    private String onboardingOccurred;

    /**
     * Gives millisecond precision followed by a literal 'Z'. No time zone is set on the formatter,
     * so it uses the device default.
     */
    private static String currentDate() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(date);
    }

    public final String getOnboardingOccurred() {
        return this.onboardingOccurred;
    }

    public final String getOnboardingStatus() {
        return this.onboardingStatus;
    }

    public final void setOnboardingOccurred(String str) {
        this.onboardingOccurred = str;
    }

    public final void setOnboardingStatus(String str) {
        this.onboardingStatus = str;
    }

    public OnBoardingInProgressBody(String onboardingStatus, String onboardingOccurred) {
        this.onboardingStatus = onboardingStatus;
        this.onboardingOccurred = onboardingOccurred;
    }

    /**
     * The no-argument form means status "none", stamped with the moment of construction.
     */
    public OnBoardingInProgressBody() {
        this("none", currentDate());
    }
}
