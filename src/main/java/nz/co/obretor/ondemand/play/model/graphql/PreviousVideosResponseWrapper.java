/*
 * Top-level previous-videos GraphQL response. It adds the "data" payload to the errors list
 * inherited from BaseGraphQLWrapper.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

public final class PreviousVideosResponseWrapper extends BaseGraphQLWrapper {
    @SerializedName("data")
    private PreviousVideosDataWrapper data;

    public final PreviousVideosDataWrapper getData() {
        return this.data;
    }

    public final void setData(PreviousVideosDataWrapper data) {
        this.data = data;
    }
}
