// Stand-in for the player SDK's playback-token helper: the token is the video's "authToken"
// property, and configure() puts it on every source as the "Authorization" header value.
package com.brightcove.player.edge;

import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

public class BrightcoveTokenAuthorizer {
    public String findAuthorizationToken(Video video) {
        return video.getStringProperty("authToken");
    }

    public void configure(Video video, String token) {
        for (SourceCollection collection : video.getSourceCollections().values()) {
            for (Source source : collection.getSources()) {
                source.getProperties().put("Authorization", "Bearer " + token);
            }
        }
    }
}
