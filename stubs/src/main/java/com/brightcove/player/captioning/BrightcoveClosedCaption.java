// Stand-in for the player SDK's parsed WebVTT cue: begin and end in ms and the cue text.
package com.brightcove.player.captioning;

public class BrightcoveClosedCaption {
    private final long beginTimeLong;
    private final long endTimeLong;
    private final String caption;

    public BrightcoveClosedCaption(long beginTimeLong, long endTimeLong, String caption) {
        this.beginTimeLong = beginTimeLong;
        this.endTimeLong = endTimeLong;
        this.caption = caption;
    }

    public long getBeginTimeLong() {
        return beginTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public String getCaption() {
        return caption;
    }
}
