/*
 * Serializable request body carrying one token string under the JSON key "token".
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class TokenRequest implements Serializable {
    @SerializedName("token")
    private String token = "";


    public TokenRequest(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
