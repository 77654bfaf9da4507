package nz.co.obretor.ondemand.play.model.embedded;

import kotlin.collections.CollectionsKt;
import com.google.gson.annotations.SerializedName;

import java.util.List;


import kotlin.jvm.internal.Intrinsics;

public final class PlaybackItem extends BaseMediaItem {

    /**
     * Starts as CollectionsKt.emptyList() rather than null, so a response without a sources key leaves that
     * starting value in place.
     */
    @SerializedName("sources")
    private List<PlaybackItemSource> sources = CollectionsKt.emptyList();

    public final List<PlaybackItemSource> getSources() {
        return this.sources;
    }

    public final void setSources(List<PlaybackItemSource> sources) {
        Intrinsics.checkNotNullParameter(sources, "<set-?>");
        this.sources = sources;
    }
}
