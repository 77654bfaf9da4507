/*
 * Top of a video response: "data" maps to a VideoDataWrapper, and this class extends
 * BaseGraphQLWrapper rather than implementing Serializable itself.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

public final class VideoResponseWrapper extends BaseGraphQLWrapper {

  @SerializedName("data")
  private VideoDataWrapper data;

  public VideoDataWrapper getData() {
    return data;
  }

  public void setData(VideoDataWrapper data) {
    this.data = data;
  }

}
