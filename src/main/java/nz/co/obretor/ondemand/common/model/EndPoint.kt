package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/** The device's push endpoint, as the notification subscription sends it. */
class EndPoint(
    @SerializedName("token") val token: String,
    @SerializedName("appName") val appName: String,
    @SerializedName("appIdentifier") val appIdentifier: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("notificationsEnabled") val notificationsEnabled: Boolean
)
