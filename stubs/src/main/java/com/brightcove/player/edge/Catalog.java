// Stand-in for the player SDK's catalog client. The app never builds one (videos come from the
// content API's payload), so getInstance() gives null; no call goes to the maker's service.
package com.brightcove.player.edge;

import com.brightcove.player.network.HttpRequestConfig;

public class Catalog {
    private static Catalog instance;

    public static Catalog getInstance() {
        return instance;
    }

    public void findVideoByID(String id, HttpRequestConfig config, VideoListener listener) {
        listener.onError("No catalog service: video " + id + " cannot be fetched.");
    }

    public void findVideoByReferenceID(String referenceId, HttpRequestConfig config, VideoListener listener) {
        listener.onError("No catalog service: video ref:" + referenceId + " cannot be fetched.");
    }
}
