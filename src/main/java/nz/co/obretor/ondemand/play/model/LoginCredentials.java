package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * Login request body serialized with the keys email, password and keepMeLoggedIn.
 */
public final class LoginCredentials {
    @SerializedName("email")
    private String email;
    @SerializedName("keepMeLoggedIn")
    private boolean keepMeLoggedIn;
    @SerializedName("password")
    private String password;

    /**
     * keepMeLoggedIn is always true here. Call setKeepMeLoggedIn afterwards to send false.
     */
    public LoginCredentials(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "email");
        Intrinsics.checkNotNullParameter(str2, "password");
        this.email = str;
        this.password = str2;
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

    public final void setEmail(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.email = str;
    }

    public final void setKeepMeLoggedIn(boolean z) {
        this.keepMeLoggedIn = z;
    }

    public final void setPassword(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.password = str;
    }
}
