/*
 * Pause-ad settings from JSON: a slot name and URL-encoded custom parameters. toLegacyAdvertising
 * turns them into an Advertising with the slot as ad unit path and the parsed pairs as targeting.
 * It returns null unless the slot is non-blank and at least one pair parses.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nz.co.obretor.ondemand.play.model.Advertising;


public final class OnPauseAdData implements Serializable {
    @SerializedName("slotName")
    private String slotName;

    @SerializedName("custParams")
    private String custParams;

    public final String getCustParams() {
        return this.custParams;
    }

    public final String getSlotName() {
        return this.slotName;
    }

    public final void setCustParams(String custParams) {
        this.custParams = custParams;
    }

    public final void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    /**
     * Example: slotName "s" with custParams "pos%3Dtop%26kw%3Dnews" gives an Advertising for "s"
     * with targeting {pos=top, kw=news}.
     */
    public final Advertising toLegacyAdvertising() {
        if (slotName != null && !StringsKt.isBlank(slotName)) {
            // LinkedHashMap keeps pairs in the order they appear, and a repeated key keeps its
            // last value.
            Map targetingMap = new LinkedHashMap();
            if (custParams != null) {
                // custParams is URL-encoded: pairs split by "%26" (&), key/value by "%3D" (=)
                Iterator iterator = StringsKt.split(custParams, new String[]{"%26"}, false, 0).iterator();

                while (iterator.hasNext()) {
                    String param = (String) iterator.next();
                    // Splitting is case-sensitive, so a lowercase "%3d" is not a separator. Keys
                    // and values are stored still encoded.
                    List targeting = StringsKt.split(param, new String[]{"%3D"}, false, 0);
                    // Only pieces with exactly two parts are kept. "a%3Db" maps a to b, while "a"
                    // or "a%3Db%3Dc" are skipped.
                    if (targeting.size() == 2) {
                        targetingMap.put(targeting.get(0), targeting.get(1));
                    }
                }
            }

            // An empty map, from null custParams or no valid pairs, yields null even when slotName
            // is set.
            if (!targetingMap.isEmpty()) {
                Advertising ads = new Advertising();
                ads.setAdUnitPath(slotName);
                ads.setTargeting(targetingMap);
                return ads;
            }
        }
        return null;
    }
}
