package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/** The feature toggles answer: toggle key to toggle. */
class TogglesDto {
    @SerializedName("toggles")
    var toggles: Map<String, FeatureToggle> = emptyMap()
}
