/*
 * Serializable Gson model of a sign-up form. It holds the names, email, password, year of birth,
 * gender and three boolean options, each with a getter and setter. Instances come from
 * Companion.create or the implicit constructor. After that, keepMeLoggedIn is true, agreeToTerms
 * and signUpToNewsletter are false, yearOfBirth is 0 and every string is null until set.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RegistrationInfo implements Serializable {
    /**
     * The companion's constructor is private, so this static field is its only instance. Its
     * create method simply returns a new RegistrationInfo with the field defaults.
     */
    public static final Companion Companion = new Companion();
    /**
     * Defaults to true, so a form that never changes this option serializes keepMeLoggedIn as
     * true.
     */
    @SerializedName(value = "keepMeLoggedIn")
    private boolean keepMeLoggedIn = true;
    @SerializedName(value = "firstName")
    private String firstName;
    @SerializedName(value = "lastName")
    private String lastName;
    @SerializedName(value = "email")
    private String email;
    /**
     * The password is held as a plain string and is written out with the other fields whenever the
     * object is serialized.
     */
    @SerializedName(value = "password")
    private String password;
    /**
     * Holds 0 until set, and the setter accepts any int without range checks.
     */
    @SerializedName(value = "yearOfBirth")
    private int yearOfBirth;
    @SerializedName(value = "gender")
    private String gender;
    /**
     * Starts false, and nothing in this class requires it to be true before the object is used.
     */
    @SerializedName("agreeToTerms")
    private boolean agreeToTerms;
    @SerializedName("signUpToNewsletter")
    private boolean signUpToNewsletter;

    public final boolean getAgreeToTerms() {
        return this.agreeToTerms;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getGender() {
        return this.gender;
    }

    public final boolean getKeepMeLoggedIn() {
        return this.keepMeLoggedIn;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getPassword() {
        return this.password;
    }

    public final boolean getSignUpToNewsletter() {
        return this.signUpToNewsletter;
    }

    public final int getYearOfBirth() {
        return this.yearOfBirth;
    }

    public final void setAgreeToTerms(boolean agreeToTerms) {
        this.agreeToTerms = agreeToTerms;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final void setKeepMeLoggedIn(boolean keepMeLoggedIn) {
        this.keepMeLoggedIn = keepMeLoggedIn;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSignUpToNewsletter(boolean signUpToNewsletter) {
        this.signUpToNewsletter = signUpToNewsletter;
    }

    public final void setYearOfBirth(int yearOfBirth) {
        this.yearOfBirth = yearOfBirth;
    }


    public static final class Companion {
        private Companion() {
        }

        public final RegistrationInfo create() {
            return new RegistrationInfo();
        }
    }
}
