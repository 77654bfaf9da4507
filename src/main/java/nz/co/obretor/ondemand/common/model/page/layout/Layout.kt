package nz.co.obretor.ondemand.common.model.page.layout

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot

/**
 * A page layout: its slots by key ("hero", "top", "main", "below", "shelf"). The "type" picks the
 * subclass (see LayoutGsonAdapter).
 */
abstract class Layout : BaseAnalyticsModel() {
    @SerializedName("type") var type: String = ""
    @SerializedName("slots") var slots: Map<String, Slot> = emptyMap()

    val heroSlot: Slot? get() = slots["hero"]
    val topSlot: Slot? get() = slots["top"]
    val mainSlot: Slot? get() = slots["main"]
    val belowSlot: Slot? get() = slots["below"]
    val shelfSlot: Slot? get() = slots["shelf"]
}

/** Any layout without a class of its own. */
class BasicLayout : Layout()
