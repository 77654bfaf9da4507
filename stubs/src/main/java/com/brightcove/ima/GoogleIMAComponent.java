// Stand-in for the player SDK's client-side ad plug-in (an ad service: not rebuilt). It holds the
// first play of each video and asks the app for its ad requests ("adsRequestForVideo", answered
// with respond()). No ad server can be reached here, so a non-empty answer ends in
// "didFailToPlayAd" and the app resumes its content as it does after any ad failure; an empty
// answer lets the content play at once.
package com.brightcove.ima;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIMAComponent extends AbstractComponent {
    public static final String ADS_REQUESTS = "adsRequests";

    private final BaseVideoView videoView;
    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();
    private Video requestedFor;

    private GoogleIMAComponent(Builder builder) {
        super(builder.eventEmitter, GoogleIMAComponent.class);
        videoView = builder.videoView;
        addListener("play", this::onPlay);
    }

    private void onPlay(Event event) {
        Video video = videoView.getCurrentVideo();
        if (video == null || video == requestedFor) {
            return;
        }
        requestedFor = video;
        event.preventDefault();
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.request("adsRequestForVideo", properties, this::onAdsRequests);
    }

    private void onAdsRequests(Event response) {
        Object requests = response.properties.get(ADS_REQUESTS);
        if (requests instanceof List && !((List<?>) requests).isEmpty()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put(ADS_REQUESTS, requests);
            properties.put("error", new Exception("No ad server can be reached: the ads were not loaded."));
            eventEmitter.emit("didFailToPlayAd", properties);
        } else {
            videoView.start();
        }
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /** Forgets the video whose ads were requested. */
    public void clean() {
        requestedFor = null;
    }

    public static class Builder {
        private final BaseVideoView videoView;
        private final EventEmitter eventEmitter;

        public Builder(BaseVideoView videoView, EventEmitter eventEmitter) {
            this.videoView = videoView;
            this.eventEmitter = eventEmitter;
        }

        public Builder setUseAdRules(boolean useAdRules) {
            return this;
        }

        public Builder setImaSdkSettings(ImaSdkSettings settings) {
            return this;
        }

        public Builder setAdsRenderingSettings(AdsRenderingSettings settings) {
            return this;
        }

        public Builder setAdDisplayContainerFactory(DefaultAdDisplayContainerFactory factory) {
            return this;
        }

        public GoogleIMAComponent build() {
            return new GoogleIMAComponent(this);
        }
    }
}
