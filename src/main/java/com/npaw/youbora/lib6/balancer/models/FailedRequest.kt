/*
 * Holds four integer counts of failed requests, each bound by Gson to a same-named JSON key.
 */
package com.npaw.youbora.lib6.balancer.models

import com.google.gson.annotations.SerializedName

data class FailedRequest(
    @SerializedName(value = "error") var error: Int,
    @SerializedName(value = "absent") var absent: Int,
    @SerializedName(value = "timeout") var timeout: Int,
    @SerializedName(value = "total") var total: Int
)
