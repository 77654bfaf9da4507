/*
 * Page module that holds one Advertising value under the "advertising" key. The value stays null
 * until the setter or Gson deserialization supplies it.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.Advertising;

public final class ThirdPartyAdvert extends Module {
    @SerializedName("advertising")
    private Advertising advertising;

    public final Advertising getAdvertising() {
        return this.advertising;
    }

    public final void setAdvertising(Advertising value) {
        this.advertising = value;
    }
}
