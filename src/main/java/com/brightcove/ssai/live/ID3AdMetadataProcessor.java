/*
 * Listens for ID3 text information frames in a stream and, when a frame's text holds a VMAP
 * element, parses it and passes the results to three listeners. The parsed VMAP and the frame
 * timestamp are mapped into an ad pod, which is reported only when it is not empty. The player's
 * client options, when present, yield an overlay configuration and a tracking configuration. Any
 * exception stops processing of that frame without a report, and callbacks already made for that
 * frame stand.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.ClientOptions;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.metadata.TextInformationFrame;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.tracking.TrackingConfig;
import com.brightcove.ssai.tracking.TrackingConfigListener;
import com.brightcove.ssai.ui.AdOverlayConfig;
import com.brightcove.ssai.ui.AdOverlayConfigListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ID3AdMetadataProcessor implements TextInformationFrameListener {

    private static final String TAG = ID3AdMetadataProcessor.class.getSimpleName();

    /**
     * DOTALL lets the match span line breaks. The match only decides whether to process the frame;
     * the captured group is not used.
     */
    private static final Pattern PATTERN_VMAP = Pattern.compile(
            "<vmap:VMAP.*>" + "(.*)" + "</vmap:VMAP>", Pattern.DOTALL);

    @NonNull
    private final TimedAdPodMapper mTimedAdPodMapper;
    @NonNull
    private final TimedAdPodListener mTimedAdPodListener;
    @NonNull
    private final AdOverlayConfigMapper mAdOverlayConfigMapper;
    @NonNull
    private final AdOverlayConfigListener mAdOverlayConfigListener;
    @NonNull
    private final TrackingConfigListener mTrackingConfigListener;

    public ID3AdMetadataProcessor(@NonNull TimedAdPodMapper timedAdPodMapper,
            @NonNull TimedAdPodListener timedAdPodListener,
            @NonNull AdOverlayConfigListener adOverlayConfigListener,
            @NonNull TrackingConfigListener trackingConfigListener) {
        // Construction fails at once with the given message if any injected collaborator is null.
        mTimedAdPodMapper = Objects.requireNonNull(timedAdPodMapper,
                "TimedAdPodMapper must not be null");
        mTimedAdPodListener = Objects.requireNonNull(timedAdPodListener,
                "TimedAdPodListener must not be null");
        mAdOverlayConfigListener = Objects.requireNonNull(adOverlayConfigListener,
                "AdOverlayConfigListener must not be null");
        mTrackingConfigListener = Objects.requireNonNull(trackingConfigListener,
                "TrackingConfigListener must not be null");
        // The overlay mapper is created here, unlike the other collaborators, which are passed in.
        mAdOverlayConfigMapper = new AdOverlayConfigMapper();
    }

    @Override
    public void onTextInformationFrame(@NonNull TextInformationFrame textInformationFrame, long timestamp) {
        Matcher matcher = PATTERN_VMAP.matcher(textInformationFrame.value);
        if (matcher.find()) {
            // The whole frame value is parsed, including any text around the VMAP element.
            String xml = textInformationFrame.value;
            try {
                VMAP vmap = new VMAP(xml);
                vmap.parse();
                AdPod pod = mTimedAdPodMapper.apply(vmap, timestamp);
                if (!pod.isEmpty()) {
                    mTimedAdPodListener.onTimedAdPodFound(pod);
                }

                Extensions extensions = vmap.getExtensions();
                // Each link of the chain may be null, and a missing extensions or player element
                // leaves clientOptions null, which skips both config updates.
                Player player = extensions == null ? null : extensions.getPlayer();
                ClientOptions clientOptions = player == null ? null : player.getClientOptions();
                if (clientOptions != null) {
                    AdOverlayConfig adOverlayConfig = mAdOverlayConfigMapper.apply(clientOptions);
                    mAdOverlayConfigListener.onAdOverlayConfigChanged(adOverlayConfig);

                    // The client-only tracking option is what turns on timed tracking events.
                    TrackingConfig trackingConfig = new TrackingConfig.Builder()
                            .setTimedTrackingEventsEnabled(clientOptions.getClientOnlyTracking())
                            .build();
                    mTrackingConfigListener.onTrackingConfigChanged(trackingConfig);
                }
            } catch (Exception exception) {
                // ignore exception
            }
        }
    }

}
