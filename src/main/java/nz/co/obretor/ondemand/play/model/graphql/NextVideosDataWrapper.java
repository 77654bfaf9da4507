/*
 * Data payload of a next-videos GraphQL response: the "nextEpisode" list read as VideoData items
 * into nextVideos.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class NextVideosDataWrapper implements Serializable {
    @SerializedName("nextEpisode")
    private List<VideoData> nextVideos;

    public final List<VideoData> getNextVideos() {
        return this.nextVideos;
    }

    public final void setNextVideos(List<VideoData> nextVideos) {
        this.nextVideos = nextVideos;
    }
}
