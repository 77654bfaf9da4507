package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.ContentLink

/**
 * Sections that can be switched between (e.g. a show's seasons); its items link to SectionModule
 * items that carry each section's layout. The default is the one whose href is defaultSectionHref.
 */
class SectionModuleList : Module() {
    @SerializedName("defaultSectionHref") var defaultSectionHref: String? = null
    @SerializedName("sections") var sections: List<ContentLink>? = null

    val defaultSection: ContentLink?
        get() = sections?.firstOrNull { it.href == defaultSectionHref }
}
