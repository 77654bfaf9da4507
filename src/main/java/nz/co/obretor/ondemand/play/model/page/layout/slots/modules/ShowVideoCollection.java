/*
 * Models a show's video collection module: a label, a list of ShowVideoListTab entries that each
 * have a label and an href, and the href of the default tab. Its methods locate tabs by href, by
 * index or by season label. The two getShowVideoList overloads turn a tab href into a
 * ShowVideoList stored in the shared MediaDataService.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterable;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt___CollectionsKt$withIndex$1;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import kotlin.jvm.internal.Intrinsics;


public final class ShowVideoCollection extends Module {

    @SerializedName("defaultListHref")
    private String defaultListHref;

    @SerializedName("label")
    private String label;

    @SerializedName("lists")
    private List<ShowVideoListTab> lists;

    /**
     * Returns the position of the first tab whose href equals defaultListHref, or 0 when lists is
     * null or nothing matches. With tabs [s1, s2, s3] and a default equal to s2's href, the result
     * is 1. A result of 0 therefore cannot tell a match at the first tab from no match.
     */
    public final int defaultListIndex() {
        Object obj;
        IndexingIterable withIndex;
        List<ShowVideoListTab> list = this.lists;
        if (list == null) {
            withIndex = null;
        } else {
            Intrinsics.checkNotNullParameter(list, "$this$withIndex");
            withIndex = new IndexingIterable(new CollectionsKt___CollectionsKt$withIndex$1(list));
        }
        if (withIndex == null) {
            return 0;
        }
        Iterator it = withIndex.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Intrinsics.areEqual(((ShowVideoListTab) ((IndexedValue) obj).getValue()).getHref(), this.defaultListHref)) {
                break;
            }
        }
        IndexedValue indexedValue = (IndexedValue) obj;
        if (indexedValue == null) {
            return 0;
        }
        return indexedValue.getIndex();
    }

    public final String getDefaultListHref() {
        return this.defaultListHref;
    }

    /**
     * Returns the first tab whose href equals defaultListHref. Returns null when that href is
     * null, when lists is null, or when no tab matches.
     */
    public final ShowVideoListTab getDefaultVideoListTab() {
        String str = this.defaultListHref;
        if (str == null) {
            return null;
        }
        List<ShowVideoListTab> list = this.lists;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        for (ShowVideoListTab showVideoListTab : list) {
            if (Intrinsics.areEqual(showVideoListTab.getHref(), str)) {
                return showVideoListTab;
            }
        }
        return null;
    }

    public final String getLabel() {
        return this.label;
    }

    public final List<ShowVideoListTab> getLists() {
        return this.lists;
    }

    /**
     * Compares each tab label with seasonNumber, ignoring case, both on its own and with a "season
     * " prefix. For "2", the labels "2", "Season 2" and "SEASON 2" all match, and the first
     * match's href is returned. Returns null when lists is null or nothing matches.
     */
    public final String getSeasonHref(String seasonNumber) {
        Intrinsics.checkNotNullParameter(seasonNumber, "seasonNumber");
        List<ShowVideoListTab> list = this.lists;
        if (list == null) {
            return null;
        }
        for (ShowVideoListTab showVideoListTab : list) {
            String label = showVideoListTab.getLabel();
            if ((label == null ? false : StringsKt.equals(label, seasonNumber, true)) || StringsKt.equals(showVideoListTab.getLabel(), Intrinsics.stringPlus("season ", seasonNumber), true)) {
                return showVideoListTab.getHref();
            }
        }
        return null;
    }

    public final ShowVideoList getShowVideoList(String href) {
        Intrinsics.checkNotNullParameter(href, "href");
        EmbeddedItem mediaItem = MediaDataService.Companion.getShared().getMediaItem(href);
        if (mediaItem instanceof ShowVideoList) {
            return (ShowVideoList) mediaItem;
        }
        return null;
    }

    public final void setDefaultListHref(String defaultListHref) {
        this.defaultListHref = defaultListHref;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLists(List<ShowVideoListTab> lists) {
        this.lists = lists;
    }

    /**
     * i must be a valid index, because an out-of-range value makes List.get throw
     * IndexOutOfBoundsException. Returns null unless the tab's href maps to a ShowVideoList.
     */
    public final ShowVideoList getShowVideoList(int i) {
        MediaDataService shared = MediaDataService.Companion.getShared();
        List<ShowVideoListTab> list = this.lists;
        ShowVideoListTab showVideoListTab;
        EmbeddedItem mediaItem = shared.getMediaItem((list == null || (showVideoListTab = list.get(i)) == null) ? null : showVideoListTab.getHref());
        if (mediaItem instanceof ShowVideoList) {
            return (ShowVideoList) mediaItem;
        }
        return null;
    }
}
