// Stand-in for the player SDK's source controller: holds the selector the video view uses.
package com.brightcove.player.controller;

public class SourceController {
    private SourceSelector sourceSelector = new HlsSourceSelector();

    public SourceSelector getSourceSelector() {
        return sourceSelector;
    }

    public void setSourceSelector(SourceSelector sourceSelector) {
        this.sourceSelector = sourceSelector;
    }
}
