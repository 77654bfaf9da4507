/*
 * Maps the "video" key to VideoData under VideoResponseWrapper's "data" key; videoData is null
 * when the key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class VideoDataWrapper implements Serializable {

  @SerializedName("video")
  private VideoData videoData;

  public VideoData getVideoData() {
    return videoData;
  }

  public void setVideoData(VideoData videoData) {
    this.videoData = videoData;
  }
}
