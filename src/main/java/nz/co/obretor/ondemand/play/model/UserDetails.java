/*
 * Gson model for a user's account data: first name, account id, verification state, consumer id
 * and email, each a plain string with a getter and setter.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class UserDetails implements Serializable {

    /**
     * Every field starts null and the setters store whatever they are given, so callers must
     * handle keys missing from the JSON.
     */
    @SerializedName("firstName")
    private String firstName;

    @SerializedName("accountId")
    private String accountId;

    /**
     * Kept as a raw string; no allowed values are checked here.
     */
    @SerializedName("verificationState")
    private String verificationState;

    @SerializedName("consumerId")
    private String consumerId;

    @SerializedName("email")
    private String email;

    public final String getAccountId() {
        return accountId;
    }

    public final String getConsumerId() {
        return consumerId;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getVerificationState() {
        return verificationState;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setVerificationState(String verificationState) {
        this.verificationState = verificationState;
    }
}
