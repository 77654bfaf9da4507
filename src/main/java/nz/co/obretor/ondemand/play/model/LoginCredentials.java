/*
 * Carries the email and password sent for a login. The constructor sets keepMeLoggedIn to true,
 * and Gson writes all three fields under the keys shown.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LoginCredentials {
    @SerializedName("email")
    private String email;
    @SerializedName("keepMeLoggedIn")
    private boolean keepMeLoggedIn;
    @SerializedName("password")
    private String password;

    /**
     * Both arguments must be non-null; keepMeLoggedIn starts true and changes only through its
     * setter.
     */
    public LoginCredentials(String email, String password) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        this.email = email;
        this.password = password;
        this.keepMeLoggedIn = true;
    }

    public final String getEmail() {
        return this.email;
    }

    public final boolean getKeepMeLoggedIn() {
        return this.keepMeLoggedIn;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setEmail(String email) {
        Intrinsics.checkNotNullParameter(email, "<set-?>");
        this.email = email;
    }

    public final void setKeepMeLoggedIn(boolean keepMeLoggedIn) {
        this.keepMeLoggedIn = keepMeLoggedIn;
    }

    public final void setPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }
}
