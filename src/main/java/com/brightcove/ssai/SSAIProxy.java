package com.brightcove.ssai;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Proxy that handles the Stitched Server Ad Insertion process.
 */
@Deprecated
class SSAIProxy {

    @NonNull
    private final Map<String, String> mAdTargetingValues;

    public SSAIProxy() {
        // Insertion order is kept, so query parameters are appended in the order the caller
        // supplied them.
        mAdTargetingValues = new LinkedHashMap<>();
    }

    @NonNull
    private String getBrightcoveContentUri(@NonNull VMAP vmap) throws InvalidVMAPException {

        String contentUri = null;

        com.brightcove.iabparser.common.Extensions extensions = vmap.getExtensions();

        BrightcoveSSAI brightcoveSSAI = null;

        if (extensions != null) {
            brightcoveSSAI = extensions.getBrightcoveSSAI();
        }

        if (brightcoveSSAI != null) {
            contentUri = brightcoveSSAI.getContentUri();
        }

        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP." +
                    "Unable to find the content URI");
        }

        return contentUri;
    }

    /**
     * Puts all values stored in {@link #mAdTargetingValues} as query parameters of the given {@link URI}.
     * @param vmap the VMAP URI
     * @return the VMAP URI with the targeting values appended
     */
    @VisibleForTesting
    public URI appendAudienceSegmentTargetingValuesToVMAP(@NonNull URI vmap) {

        // Existing query parameters are kept and targeting pairs are added after them. A key
        // already in the URI is appended again rather than replaced.
        Uri.Builder uriBuilder = Uri.parse(vmap.toString()).buildUpon();

        for (Map.Entry<String,String> entry : mAdTargetingValues.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return URI.create(uriBuilder.toString());

    }

    /**
     * Executes the process of retrieving a fully assembled VMAP URI identified by the {@code vmapURL}
     * parameter and creates the {@link SSAIWrapper} and {@link Timeline} for new content discovery.
     *
     * @param vmapURL the full URI of the VMAP file
     * @param listener an listener to callback the retrieved VMAP file
     */
    public void requestSSAI(@NonNull final URI vmapURL,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> listener) {

        // Only the request URI carries the targeting values; vmapURL itself is left unchanged for
        // storing below.
        final URI vmapURI = appendAudienceSegmentTargetingValuesToVMAP(vmapURL);

        VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
        vmapHttpDataSource.getVMAP(vmapURI, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(@NonNull VMAP vmap) {
                try {

                    String contentUri = getBrightcoveContentUri(vmap);

                    Video video = Video.createVideo(contentUri);

                    for (SourceCollection collection : video.getSourceCollections().values()) {
                        for (Source source : collection.getSources()) {
                            // Stores the URL without targeting values. When the Video overload
                            // later reads this property, it appends the values once, not twice.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }

                    PreviewThumbnailUpdater previewThumbnailUpdater
                            = new PreviewThumbnailUpdater();
                    previewThumbnailUpdater.update(video, vmap);

                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);

                    Timeline timeline = TimelineFactory.create(ssaiWrapper);

                    listener.onSuccess(Pair.create(ssaiWrapper, timeline));

                } catch (Exception e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    /**
     * Updates the set of key/values to be added in the query string of the VMAP.
     *
     * @param values the key/values to add
     */
    public void updateAdTargetingValues(@NonNull Map<String,String> values) {
        // Replaces the whole set rather than merging. An empty map stops any targeting values from
        // being appended.
        mAdTargetingValues.clear();
        mAdTargetingValues.putAll(values);
    }

    /**
     * Retrieves the VMAP referenced by the selected source of the given video.
     *
     * @param video the video to process
     * @param selector the selector used to pick the source
     * @param listener the callback for the result
     */
    public void requestSSAI(@NonNull final Video video,
                     @NonNull SourceSelector selector,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> listener) {
        try {
            Source source = selector.selectSource(video);

            // This is the property that the URI overload writes on every source it creates.
            Object contentVMAPObj = source.getProperties().get("vmap");

            if (contentVMAPObj == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }

            // A "vmap" value that is not a valid URI raises URISyntaxException, which goes to
            // listener.onError.
            final URI vmapURI = appendAudienceSegmentTargetingValuesToVMAP(new URI(contentVMAPObj.toString()));

            final Source selectedSource = source;

            VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
            vmapHttpDataSource.getVMAP(vmapURI, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(@NonNull VMAP vmap) {
                    try {

                        String mediaFileUrl = getBrightcoveContentUri(vmap);

                        BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        String authorizationTokenHeader = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                        /*
                         * Replacing the source url with the content URI from the VMAP.
                         */
                        if (!mediaFileUrl.equals(selectedSource.getUrl())) {
                            selectedSource.getProperties().put("url", mediaFileUrl);
                        }

                        if (authorizationTokenHeader != null) {
                            brightcoveTokenAuthorizer.configure(video, authorizationTokenHeader);
                        }

                        PreviewThumbnailUpdater previewThumbnailUpdater
                                = new PreviewThumbnailUpdater();
                        previewThumbnailUpdater.update(video, vmap);

                        // Runs before the wrapper is built, so the wrapper only sees the video
                        // after its sidecar caption sources are removed.
                        VideoUtil.removeSidecarClosedCaptionSources(video);

                        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);

                        Timeline timeline = TimelineFactory.create(ssaiWrapper);

                        Pair<SSAIWrapper, Timeline> response = Pair.create(ssaiWrapper, timeline);

                        listener.onSuccess(response);

                    } catch (Exception e) {
                        listener.onError(e);
                    }
                }

                @Override
                public void onError(@NonNull Throwable throwable) {
                    listener.onError(throwable);
                }
            });

        } catch (NoSourceFoundException | URISyntaxException e) {
            listener.onError(e);
        }
    }
}
