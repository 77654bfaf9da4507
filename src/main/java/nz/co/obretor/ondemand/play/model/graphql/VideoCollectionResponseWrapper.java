/*
 * Top of a video collection response; reaching the collection takes
 * getData().getVideoCollectionShow().getVideoCollection(), and each step is null if its key is
 * absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class VideoCollectionResponseWrapper implements Serializable {

  @SerializedName("data")
  private VideoCollectionDataWrapper data;

  public VideoCollectionDataWrapper getData() {
    return data;
  }

  public void setData(VideoCollectionDataWrapper data) {
    this.data = data;
  }
}
