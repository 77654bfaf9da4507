/*
 * Models a list of section links, one of which is marked as the default by its href.
 * getDefaultSection finds that default by comparing each link's href with defaultSectionHref.
 * findSectionHrefWithType searches a MediaDataService's items for the first SectionModule of a
 * given SectionType and returns its key.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.SectionModule;
import nz.co.obretor.ondemand.common.model.embedded.SectionType;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import kotlin.jvm.internal.Intrinsics;

public final class SectionModuleList extends Module {
    private ContentLink defaultSection;

    @SerializedName("defaultSectionHref")
    private String defaultSectionHref;

    @SerializedName("sections")
    private List<ContentLink> sections;

    /**
     * Walks the service's item map in its iteration order and returns the key of the first
     * SectionModule whose type is == sectionType. Items that are not SectionModules give a null
     * type, which never matches the non-null argument. Returns null when nothing matches or the
     * map is empty, and checkNotNullParameter throws if either argument is null.
     */
    public final String findSectionHrefWithType(MediaDataService mediaDataService, SectionType sectionType) {
        Object obj;
        Intrinsics.checkNotNullParameter(mediaDataService, "mediaDataService");
        Intrinsics.checkNotNullParameter(sectionType, "sectionType");
        Iterator<Map.Entry<String, EmbeddedItem>> it = mediaDataService.getItems().entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            EmbeddedItem embeddedItem = (EmbeddedItem) ((Map.Entry) obj).getValue();
            SectionModule sectionModule = embeddedItem instanceof SectionModule ? (SectionModule) embeddedItem : null;
            if ((sectionModule == null ? null : sectionModule.getSectionType()) == sectionType) {
                break;
            }
        }
        Map.Entry entry = (Map.Entry) obj;
        if (entry == null) {
            return null;
        }
        return (String) entry.getKey();
    }

    /**
     * Returns null when sections is null or when no link's href equals defaultSectionHref. With
     * sections [a, b] and defaultSectionHref equal to b's href, it returns b. A null
     * defaultSectionHref matches the first link whose href is also null, because areEqual treats
     * two nulls as equal.
     */
    public final ContentLink getDefaultSection() {
        List<ContentLink> list = this.sections;
        if (list == null) {
            return null;
        }
        Intrinsics.checkNotNull(list);
        for (ContentLink contentLink : list) {
            if (Intrinsics.areEqual(contentLink.getHref(), this.defaultSectionHref)) {
                return contentLink;
            }
        }
        return null;
    }

    public final String getDefaultSectionHref() {
        return this.defaultSectionHref;
    }

    public final List<ContentLink> getSections() {
        return this.sections;
    }

    public final void setDefaultSection(ContentLink contentLink) {
        this.defaultSection = contentLink;
    }

    public final void setSections(List<ContentLink> sections) {
        this.sections = sections;
    }
}
