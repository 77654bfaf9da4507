package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The service status of this app version. A non-dismissible status blocks the app (decommission
 * or forced update); its actions are the buttons the blocking screen offers.
 */
class AppVersionStatus : Serializable {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("dismissible")
    var dismissible: Boolean = true

    @SerializedName("actions")
    var actions: List<VersionAction> = emptyList()
}

/** A button of the version status screen: its label and the link it opens. */
class VersionAction : Serializable {
    @SerializedName("label")
    var label: String? = null

    @SerializedName("href")
    var href: String? = null
}
