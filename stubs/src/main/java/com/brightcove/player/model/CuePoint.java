// Stand-in for the player SDK's cue point: a position in ms, a type, and properties such as "name".
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint extends MetadataObject {
    public enum CuePointType { AD, CODE, DATA }

    private final long positionLong;
    private final CuePointType cuePointType;

    public CuePoint(long positionLong, CuePointType cuePointType, Map<String, Object> properties) {
        super(properties);
        this.positionLong = positionLong;
        this.cuePointType = cuePointType;
    }

    public int getPosition() {
        return (int) positionLong;
    }

    public long getPositionLong() {
        return positionLong;
    }

    public CuePointType getCuePointType() {
        return cuePointType;
    }
}
