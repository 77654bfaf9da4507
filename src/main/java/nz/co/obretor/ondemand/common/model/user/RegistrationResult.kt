/*
 * Registration response model that extends BaseAnalyticsModel and adds the returned status and
 * consumer id as nullable strings.
 */
package nz.co.obretor.ondemand.common.model.user

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel

class RegistrationResult : BaseAnalyticsModel() {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("consumerId")
    var consumerId: String? = null
}
