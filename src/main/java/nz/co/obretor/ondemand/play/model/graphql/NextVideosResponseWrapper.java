/*
 * Top-level next-videos GraphQL response. It adds the "data" payload, null if absent, to the
 * inherited errors list.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

public final class NextVideosResponseWrapper extends BaseGraphQLWrapper {
    @SerializedName("data")
    private NextVideosDataWrapper data;

    public final NextVideosDataWrapper getData() {
        return this.data;
    }

    public final void setData(NextVideosDataWrapper data) {
        this.data = data;
    }
}
