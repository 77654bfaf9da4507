/*
 * Represents a user profile as an anonymous flag plus a UserDetails object. The derived accessors
 * read through details and tolerate it being null, which can happen after setDetails(null) or when
 * the JSON sets details to null.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Profile extends BaseAnalyticsModel {
    @SerializedName("anonymous")
    private boolean anonymous;
    @SerializedName("details")
    private UserDetails details;

    /**
     * A new profile is anonymous and has an empty UserDetails; Gson may still overwrite both when
     * it parses JSON.
     */
    public Profile() {
        UserDetails userDetails = new UserDetails();
        this.details = userDetails;
        this.anonymous = true;
    }

    public final String accountId() {
        UserDetails userDetails = this.details;
        if (userDetails != null) {
            return userDetails.getAccountId();
        }
        return null;
    }

    public final String consumerId() {
        UserDetails userDetails = this.details;
        if (userDetails != null) {
            return userDetails.getConsumerId();
        }
        return null;
    }

    public final String displayName() {
        String firstName;
        UserDetails userDetails = this.details;
        // Falls back to Guest when details or its first name is null; an empty first name is
        // returned unchanged.
        return (userDetails == null || (firstName = userDetails.getFirstName()) == null) ? "Guest" : firstName;
    }

    public final String email() {
        UserDetails userDetails = this.details;
        if (userDetails != null) {
            return userDetails.getEmail();
        }
        return null;
    }

    public final boolean getAnonymous() {
        return this.anonymous;
    }

    public final UserDetails getDetails() {
        return this.details;
    }

    public final void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public final void setDetails(UserDetails userDetails) {
        this.details = userDetails;
    }

    public final boolean verified() {
        UserDetails userDetails = this.details;
        // Puts verified first so that a null details or a null state gives false rather than
        // throwing.
        return Intrinsics.areEqual("verified", userDetails != null ? userDetails.getVerificationState() : null);
    }
}
