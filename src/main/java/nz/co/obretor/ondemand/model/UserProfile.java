/*
 * Holds user profile fields that Gson reads from the JSON keys shown, exposed through getters.
 * Only userHashValue can change after construction, through a setter that rejects null.
 */
package nz.co.obretor.ondemand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfile implements Serializable {

    @SerializedName("email")
    private final String email;

    @SerializedName("firstName")
    private final String firstName;

    @SerializedName("gracePeriod")
    private final boolean gracePeriod;

    @SerializedName("gracePeriodMessage")
    private final String gracePeriodMessage;

    @SerializedName("lastName")
    private final String lastName;

    @SerializedName("userHashValue")
    private String userHashValue;

    @SerializedName("verified")
    private final boolean verified;

    /**
     * Sets empty-string and false defaults. When Gson builds an object through this constructor it
     * overwrites only the fields present in the JSON, so any missing keys keep these defaults.
     */
    public UserProfile() {
        this.email = "";
        this.lastName = "";
        this.firstName = "";
        this.gracePeriodMessage = "";
        this.verified = false;
        this.gracePeriod = false;
        this.userHashValue = "";
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final boolean getGracePeriod() {
        return this.gracePeriod;
    }

    public final String getGracePeriodMessage() {
        return this.gracePeriodMessage;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getUserHashValue() {
        return this.userHashValue;
    }

    public final boolean getVerified() {
        return this.verified;
    }

    public final void setUserHashValue(String userHashValue) {
        // The Kotlin intrinsic throws on a null argument, so this setter never stores null.
        Intrinsics.checkNotNullParameter(userHashValue, "<set-?>");
        this.userHashValue = userHashValue;
    }
}
