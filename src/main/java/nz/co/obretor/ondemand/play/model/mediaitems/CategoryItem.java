/*
 * Gson model for a category media item, adding a cover, a content-descriptor flag and display tags
 * to the fields of BaseMediaItem; values come from the matching JSON keys and are read or replaced
 * through plain accessors.
 */
package nz.co.obretor.ondemand.play.model.mediaitems;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.play.model.Cover;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;

public final class CategoryItem extends BaseMediaItem {
    @SerializedName("cover")
    private Cover cover;
    /**
     * Boxed Boolean, so JSON without this key leaves it null rather than false; callers that unbox
     * it must handle null.
     */
    @SerializedName("isContentDescriptor")
    private Boolean isContentDescriptor;
    @SerializedName("displayTags")
    private List<String> displayTags;

    public final Cover getCover() {
        return this.cover;
    }

    public final List<String> getDisplayTags() {
        return this.displayTags;
    }

    public final Boolean isContentDescriptor() {
        return this.isContentDescriptor;
    }

    public final void setContentDescriptor(Boolean isContentDescriptor) {
        this.isContentDescriptor = isContentDescriptor;
    }

    public final void setCover(Cover cover) {
        this.cover = cover;
    }

    public final void setDisplayTags(List<String> displayTags) {
        this.displayTags = displayTags;
    }
}
