/*
 * A named, labelled list of VideoData decoded from "label", "name" and "videos". ShowData holds it
 * both singly and in a list, and VideoCollectionShow wraps one. The videos field is null, not
 * empty, when its key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class VideoCollectionData implements Serializable {

  @SerializedName("label")
  private String label;

  @SerializedName("name")
  private String name;

  @SerializedName("videos")
  private List<VideoData> videos;

  public String getLabel() {
    return label;
  }

  public String getName() {
    return name;
  }

  public List<VideoData> getVideos() {
    return videos;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setVideos(List<VideoData> videos) {
    this.videos = videos;
  }
}
