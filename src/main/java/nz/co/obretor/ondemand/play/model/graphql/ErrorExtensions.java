/*
 * Extensions object of a GraphQL error, exposing only its "classification" string. Gson skips any
 * other extension keys.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ErrorExtensions implements Serializable {
    @SerializedName("classification")
    private String classification;

    public final String getClassification() {
        return this.classification;
    }

    public final void setClassification(String classification) {
        this.classification = classification;
    }
}
