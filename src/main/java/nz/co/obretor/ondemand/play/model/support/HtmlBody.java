/*
 * Serializable wrapper for a single string under the "body" JSON key, which is null until set.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class HtmlBody implements Serializable {
    @SerializedName("body")
    private String body;

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String value) {
        this.body = value;
    }
}
