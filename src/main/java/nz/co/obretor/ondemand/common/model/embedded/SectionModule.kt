/*
 * Gson-mapped embedded item that pairs a layout with a section type; either one stays null when
 * absent.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.page.layout.Layout

class SectionModule : EmbeddedItem() {

    @SerializedName("layout")
    var layout: Layout? = null

    @SerializedName("sectionType")
    var sectionType: SectionType? = null
}
