/*
 * Base for GraphQL response wrappers, carrying the optional "errors" array. Subclasses such as
 * NextVideosResponseWrapper add a typed "data" field.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaseGraphQLWrapper implements Serializable {
    @SerializedName("errors")
    private List<GraphQLError> errors;

    public final List<GraphQLError> getErrors() {
        return this.errors;
    }

    public final void setErrors(List<GraphQLError> errors) {
        this.errors = errors;
    }
}
