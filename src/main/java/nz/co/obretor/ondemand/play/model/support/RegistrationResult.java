/*
 * Gson model of a registration response that adds a status string and a consumerId, read from
 * "status" and "consumerId", to what BaseAnalyticsModel provides. Both are null until set.
 */
package nz.co.obretor.ondemand.play.model.support;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

public final class RegistrationResult extends BaseAnalyticsModel {
    @SerializedName(value = "status")
    private String status;
    @SerializedName(value = "consumerId")
    private String consumerId;


    public final String getConsumerId() {
        return this.consumerId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
