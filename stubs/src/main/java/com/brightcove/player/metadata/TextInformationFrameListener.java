// Stand-in for the player SDK's listener of ID3 text frames in a stream.
package com.brightcove.player.metadata;

public interface TextInformationFrameListener {
    TextInformationFrameListener DISABLED = (frame, timestamp) -> { };

    void onTextInformationFrame(TextInformationFrame frame, long timestamp);
}
