package com.brightcove.iabparser.vast;

/**
 * The ids and the duration of one creative of an ad break.
 */
public class CreativeInfo {

    private final String id;
    private final String adId;
    private final long durationUs;

    public CreativeInfo(String id, String adId, long durationUs) {
        this.id = id;
        this.adId = adId;
        this.durationUs = durationUs;
    }

    public String getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * @return The duration in milliseconds.
     */
    public int getDuration() {
        return (int) (durationUs / 1000L);
    }

    public long getDurationUs() {
        return durationUs;
    }
}
