/*
 * One entry of a GraphQL "errors" array. It holds the text from the "message" key, stored in
 * errorMessage, plus an optional extensions object carrying a classification.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GraphQLError implements Serializable {
    @SerializedName("message")
    private String errorMessage;
    @SerializedName("extensions")
    private ErrorExtensions extensions;

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final ErrorExtensions getExtensions() {
        return this.extensions;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setExtensions(ErrorExtensions extensions) {
        this.extensions = extensions;
    }
}
