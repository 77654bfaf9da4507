/*
 * Maps the "show" key to a VideoCollectionShow, the middle step of the data, show, videoCollection
 * path under VideoCollectionResponseWrapper.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class VideoCollectionDataWrapper implements Serializable {

  @SerializedName("show")
  private VideoCollectionShow videoCollectionShow;

  public VideoCollectionShow getVideoCollectionShow() {
    return videoCollectionShow;
  }

  public void setVideoCollectionShow(VideoCollectionShow videoCollectionShow) {
    this.videoCollectionShow = videoCollectionShow;
  }
}
