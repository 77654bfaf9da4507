/*
 * Groups content links held by a Module, built either from a Module and its presenter or, through
 * Companion.convertToBelts, as one belt per list tab of a ShowVideoCollection. Items, the more
 * link and the loaded count are all read through the attached module, so a belt without a module
 * reports an empty list and no more link. updateModule copies the title and item count from the
 * module and writes the module into parentPresenter, so parentPresenter must already be set when
 * it runs. size counts one extra slot when a next page exists, and removedItemFromViewPermanently
 * lowers it.
 */
package nz.co.obretor.ondemand.model;

import android.net.Uri;

import androidx.appcompat.view.a_2;

import com.welveza.core4.extensions.CharSequenceUtil;
import com.welveza.core4.extensions.CollectionsUtil;
import com.google.gson.annotations.SerializedName;

import presenter.ModulePresenter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;

import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoListTab;

import q1.e_2;
import q1.g_2;

public class Belt {

    public static final Companion Companion = new Companion(null);

    @SerializedName("beltBackground")
    private String backgroundColor;

    /**
     * Transient, so Gson skips it. It is set from the module's next page in updateModule, or from
     * the tab's href in the tab constructor.
     */
    public transient String nextPage;

    @SerializedName("beltLogoImage")
    private String beltLogoUrl;

    @SerializedName("beltPath")
    private String beltPath;

    @SerializedName("channel")
    private String channel;

    @SerializedName("contentTitle")
    private String title;

    @SerializedName("includeInTab")
    private boolean includeInTab;

    /**
     * Transient and not serialized. It owns the list that getItems returns and addBeltItem appends
     * to.
     */
    public transient Module module;

    public transient ModulePresenter parentPresenter;

    @SerializedName("sponsorLabel")
    private String sponsorLabel;


    @SerializedName("primary")
    private boolean isPrimary;

    /**
     * Starts as the module's item count, plus one when a next page exists; for example, 10 items
     * and a next page give 11. Tab belts start at 1.
     */
    @SerializedName("size")
    public int size;

    public boolean isEpisode;

    public boolean isEpg;

    public Belt() {
    }

    /**
     * Null items are ignored, and the item is dropped when there is no module or no list.
     * Otherwise it is appended to the module's own list, but size is left unchanged.
     */
    public final void addBeltItem(ContentLink item) {
        List<ContentLink> items;
        if (item == null) {
            return;
        }
        Module module = this.module;
        if (module != null && (items = module.getItems()) != null) {
            items.add(item);
        }
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getBeltLogoUrl() {
        return this.beltLogoUrl;
    }

    public final String getBeltPath() {
        return this.beltPath;
    }

    public final String getChannel() {
        return this.channel;
    }

    public final String getFormattedBeltLogoUrl() {
        return a_2.a("https://api.streaming.example", this.beltLogoUrl);
    }

    /**
     * Derives the channel from the last path segment of beltPath appended to a fixed host, and
     * caches it in channel. For example, "/shows/news" gives "news".
     */
    public final String getFormattedChannel() {
        if (this.channel == null) {
            this.channel = Uri.parse("https://api.streaming.example" + this.beltPath).getLastPathSegment();
        }
        return this.channel;
    }

    public final boolean getIncludeInTab() {
        return this.includeInTab;
    }

    /**
     * Returns the module's live list, not a copy. Without a module it returns a new empty list on
     * each call, so anything added to that list is lost.
     */
    public final List<ContentLink> getItems() {
        List<ContentLink> items;
        if (this.module != null) {
            Module module = this.module;
            g_2.c(module);
            items = module.getItems();
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Counts only the real items, so it can be one less than size when a next-page slot was
     * reserved.
     */
    public final int getLoadedItemsCount() {
        return getItems().size();
    }

    public final ContentLink getMoreLink() {
        Module module = this.module;
        if (module == null) {
            return null;
        }
        return module.getMoreLink();
    }

    public final String getSponsorLabel() {
        return this.sponsorLabel;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean hasBeltLogo() {
        return CharSequenceUtil.isNotNullOrEmpty(this.beltLogoUrl);
    }

    public final boolean hasMoreLink() {
        Module module = this.module;
        if (module != null) {
            g_2.c(module);
            if (module.getMoreLink() != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean includeInTab() {
        return this.includeInTab;
    }

    public final boolean isPrimary() {
        return this.isPrimary;
    }

    /**
     * Lowers size by one per call, separately from the items list.
     */
    public final void removedItemFromViewPermanently() {
        this.size--;
    }

    public final void setBackgroundColor(String value) {
        this.backgroundColor = value;
    }

    public final void setBeltLogoUrl(String value) {
        this.beltLogoUrl = value;
    }

    public final void setBeltPath(String value) {
        this.beltPath = value;
    }

    public final void setChannel(String value) {
        this.channel = value;
    }

    public final void setIncludeInTab(boolean value) {
        this.includeInTab = value;
    }

    public final void setPrimary(boolean value) {
        this.isPrimary = value;
    }

    public final void setSponsorLabel(String value) {
        this.sponsorLabel = value;
    }

    public final void setTitle(String value) {
        this.title = value;
    }

    public final String title() {
        return this.title;
    }

    /**
     * Overwrites title and size from the module. nextPage is only assigned when the module has
     * one, so a previous nextPage stays if the new module has none.
     */
    public final void updateModule(Module module) {
        g_2.e(module, "module");
        this.module = module;
        ModulePresenter modulePresenter = this.parentPresenter;
        g_2.c(modulePresenter);
        g_2.e(module, "<set-?>");
        modulePresenter.module = module;
        this.title = module.getTitle();
        this.size = module.getItems().size();
        String nextPage = module.getNextPage();
        if (nextPage != null) {
            // Reserve a slot for loading the next page
            this.size++;
            this.nextPage = module.getNextPage();
        }
    }

    /**
     * parentPresenter is assigned before updateModule because updateModule writes the module into
     * it.
     */
    public Belt(Module module, ModulePresenter parentPresenter) {
        g_2.e(module, "module");
        this.parentPresenter = parentPresenter;
        updateModule(module);
    }

    /**
     * Tab belts start with no module and a size of 1. nextPage holds the tab's href, so that
     * single counted slot is the next-page slot.
     */
    public Belt(ShowVideoListTab tab, String title, boolean includeInTab) {
        g_2.e(tab, "tab");
        this.title = title;
        this.includeInTab = includeInTab;
        this.isEpisode = true;
        this.nextPage = tab.getHref();
        this.size = 1;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(e_2 marker) {
            this();
        }

        /**
         * A null module gives an empty list, and a module with no lists gives an empty ArrayList.
         * With a single tab, that belt takes the collection label and includeInTab is false. With
         * several tabs, each belt takes its own tab label and includeInTab is true. Every belt
         * shares the same module and presenter; for example, tabs "A" and "B" give belts titled A
         * and B.
         */
        public final List<Belt> convertToBelts(ShowVideoCollection module, ModulePresenter parentPresenter) {
            if (module == null) {
                return EmptyList.b;
            }
            String title = module.getLabel();
            List<Belt> belts = new ArrayList<>();
            if (CollectionsUtil.isNotNullOrEmpty(module.getLists())) {
                List<ShowVideoListTab> lists = module.getLists();
                g_2.c(lists);
                boolean moreThanOneTab = lists.size() > 1;
                List<ShowVideoListTab> lists2 = module.getLists();
                g_2.c(lists2);
                for (ShowVideoListTab tab : lists2) {
                    if (moreThanOneTab) {
                        title = tab.getLabel();
                    }
                    Belt belt = new Belt(tab, title, moreThanOneTab);
                    belt.module = module;
                    belt.parentPresenter = parentPresenter;
                    belts.add(belt);
                }
            }
            return belts;
        }
    }
}
