/*
 * Data payload of a previous-videos GraphQL response: the "previousEpisode" list read as VideoData
 * items, null when the key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PreviousVideosDataWrapper implements Serializable {
    @SerializedName("previousEpisode")
    private List<VideoData> previousVideos;

    public final List<VideoData> getPreviousVideos() {
        return this.previousVideos;
    }

    public final void setPreviousVideos(List<VideoData> previousVideos) {
        this.previousVideos = previousVideos;
    }
}
