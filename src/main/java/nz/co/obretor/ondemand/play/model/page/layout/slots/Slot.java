/*
 * Holds one page layout slot, which is an optional cover and the ordered modules it shows. Gson
 * fills it from the "cover" and "modules" JSON keys, and it carries the analytics data of
 * BaseAnalyticsModel.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots;

import kotlin.collections.CollectionsKt;
import com.google.gson.annotations.SerializedName;

import java.util.List;


import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import nz.co.obretor.ondemand.play.model.Cover;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;

import kotlin.jvm.internal.Intrinsics;

public final class Slot extends BaseAnalyticsModel {

    @SerializedName("cover")
    private Cover cover;

    @SerializedName("modules")
    private List<? extends Module> modules = CollectionsKt.emptyList();

    public final Cover getCover() {
        return this.cover;
    }

    public final List<Module> getModules() {
        return (List<Module>) this.modules;
    }

    public final void setCover(Cover cover) {
        this.cover = cover;
    }

    public final void setModules(List<? extends Module> modules) {
        // Throws on null, so once this setter is used the field keeps a non-null list.
        Intrinsics.checkNotNullParameter(modules, "<set-?>");
        this.modules = modules;
    }
}
