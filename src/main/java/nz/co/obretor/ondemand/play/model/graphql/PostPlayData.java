/*
 * Serializable pair of lists from JSON: related shows as ShowData and videos as VideoData. Each
 * list is null when its key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PostPlayData implements Serializable {
   @SerializedName("relatedShows")
   private List<ShowData> relatedShows;

   @SerializedName("videos")
   private List<VideoData> videos;

   public final List<ShowData> getRelatedShows() {
      return this.relatedShows;
   }

   public final List<VideoData> getVideos() {
      return this.videos;
   }

   public final void setRelatedShows(List<ShowData> relatedShows) {
      this.relatedShows = relatedShows;
   }

   public final void setVideos(List<VideoData> videos) {
      this.videos = videos;
   }
}
