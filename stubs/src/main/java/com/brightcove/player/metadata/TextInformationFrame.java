// Stand-in for the player SDK's ID3 text frame: an id and its value.
package com.brightcove.player.metadata;

public class TextInformationFrame {
    public final String id;
    public final String value;

    public TextInformationFrame(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
