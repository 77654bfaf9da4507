// Stand-in for the player SDK's ad analytics record: the event name and named values, as a map.
package com.brightcove.player.analytics.insights;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdInsight extends LinkedHashMap<String, Object> {
    public enum AdPodType { PRE, MID, POST }

    public enum AdsPodRequestMode { ON_LOAD, ON_CUE_POINT }

    private AdInsight(Map<String, Object> values) {
        super(values);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setEventName(String v) { return put("event", v); }
        public Builder setAdsAdSystem(Object v) { return put("ads_ad_system", v); }
        public Builder setAdsPodIndex(Object v) { return put("ads_pod_index", v); }
        public Builder setAdsAdIndex(Object v) { return put("ads_ad_index", v); }
        public Builder setAdsAdIsci(Object v) { return put("ads_ad_isci", v); }
        public Builder setAdsAdCreativeId(Object v) { return put("ads_ad_creative_id", v); }
        public Builder setAdsAdDuration(Object v) { return put("ads_ad_duration", v); }
        public Builder setAdsAdTitle(Object v) { return put("ads_ad_title", v); }
        public Builder setAdsAdAudibleDuration(Object v) { return put("ads_ad_audible_duration", v); }
        public Builder setAdsAdPlayDuration(Object v) { return put("ads_ad_play_duration", v); }
        public Builder setAdsAdSkipped(Object v) { return put("ads_ad_skipped", v); }
        public Builder setAdsAdInteraction(Object v) { return put("ads_ad_interaction", v); }
        public Builder setAdsAdSkipTimeOffset(Object v) { return put("ads_ad_skip_time_offset", v); }
        public Builder setAdsPodAdCount(Object v) { return put("ads_pod_ad_count", v); }
        public Builder setAdsPodDuration(Object v) { return put("ads_pod_duration", v); }
        public Builder setAdsPodHost(Object v) { return put("ads_pod_host", v); }
        public Builder setAdPodType(AdPodType v) { return put("ads_pod_type", v); }
        public Builder setAdsPodRequestMode(AdsPodRequestMode v) { return put("ads_pod_request_mode", v); }
        public Builder setAdsPodTimeOffset(Object v) { return put("ads_pod_time_offset", v); }

        public AdInsight build() {
            return new AdInsight(values);
        }
    }
}
