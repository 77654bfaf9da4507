/*
 * Binds only the "videoCollection" key to VideoCollectionData; ShowData reads that same key but
 * exposes it as getExtras.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class VideoCollectionShow implements Serializable {

  @SerializedName("videoCollection")
  private VideoCollectionData videoCollection;

  public VideoCollectionData getVideoCollection() {
    return videoCollection;
  }

  public void setVideoCollection(VideoCollectionData videoCollection) {
    this.videoCollection = videoCollection;
  }
}
