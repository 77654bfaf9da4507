/*
 * Category media item that adds a cover, display tag strings and a content-descriptor flag to the
 * base media fields.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.Cover

class CategoryItem : BaseMediaItem() {
    @SerializedName("cover")
    var cover: Cover? = null

    @SerializedName("displayTags")
    var displayTags: List<String>? = null

    /**
     * Nullable Boolean, so null (key not supplied) stays distinct from an explicit false.
     */
    @SerializedName("isContentDescriptor")
    var isContentDescriptor: Boolean? = null
}
