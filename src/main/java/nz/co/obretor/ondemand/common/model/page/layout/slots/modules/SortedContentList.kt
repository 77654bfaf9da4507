package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A module whose items are grouped into titled sections (e.g. A-Z); sections hold item indexes. */
class SortedContentList : Module() {
    @SerializedName("sections") var sections: List<SortedContentSection> = emptyList()

    class SortedContentSection : Serializable {
        @SerializedName("title") var title: String? = null
        @SerializedName("itemIndexes") var itemIndexes: List<Int> = emptyList()
    }
}
