/*
 * Pairs a label with one VideoData, read from the "label" and "video" keys; each stays null when
 * its key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SmartWatchData implements Serializable {
  @SerializedName("label")
  private String label;

  @SerializedName("video")
  private VideoData video;

  public String getLabel() {
    return label;
  }

  public VideoData getVideo() {
    return video;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setVideo(VideoData video) {
    this.video = video;
  }
}
