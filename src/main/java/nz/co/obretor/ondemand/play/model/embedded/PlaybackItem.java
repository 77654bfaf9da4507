package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

import q1.g_2;

public final class PlaybackItem extends BaseMediaItem {

    /**
     * Starts as EmptyList.b rather than null, so a response without a sources key leaves that
     * starting value in place.
     */
    @SerializedName("sources")
    private List<PlaybackItemSource> sources = EmptyList.b;

    public final List<PlaybackItemSource> getSources() {
        return this.sources;
    }

    public final void setSources(List<PlaybackItemSource> list) {
        g_2.e(list, "<set-?>");
        this.sources = list;
    }
}
