/*
 * Turns a VMAP document into an SSAI-ready Video plus its ad Timeline, through three requestAdData
 * entry points: a VMAP URI fetched over HTTP, a Video whose selected Source carries a "vmap"
 * property, or a VMAP XML URL read in place. The two URI paths first append the ad-targeting
 * values and then the nonce as query parameters, both taken from instance state that
 * updateAdTargetingValues and setNonce must set before the request. Each path reads the content
 * URI and length from the VMAP's Brightcove SSAI extension, stores duration properties, updates
 * preview thumbnails and caption sources, then wraps the VMAP and Video in an SSAIWrapper and
 * Timeline handed to the listener.
 */
package com.brightcove.ssai;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.ssai.TimedTextURL;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.data.source.VmapXmlDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Proxy that handles the Stitched Server Ad Insertion process.
 */
class SSAIVideoProcessor {

    private static final String TAG = SSAIVideoProcessor.class.getSimpleName();
    /**
     * LinkedHashMap keeps insertion order, so targeting parameters are appended to the VMAP URI in
     * the order the caller supplied them.
     */
    @NonNull
    private final Map<String, String> mAdTargetingValues;
    /**
     * Both timeouts are passed unchanged to every VMAPHttpDataSource.getVMAP call; the XML-URL
     * overload does not use them.
     */
    private int connectTimeout;
    private int readTimeout;
    /**
     * Null means no "givn" parameter is appended.
     */
    private String nonce;
    
    public SSAIVideoProcessor(int connectTimeout, int readTimeout) {
        mAdTargetingValues = new LinkedHashMap<>();
        nonce = null;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Defaults both timeouts to 10000.
     */
    public SSAIVideoProcessor() {
        mAdTargetingValues = new LinkedHashMap<>();
        connectTimeout = 10000;
        readTimeout = 10000;
        nonce = null;
    }

    /**
     * Removes any existing "captionSources" first, so a VMAP with no timed-text URLs leaves the
     * video with no such property at all rather than a stale list.
     */
    private void addTimedTextURLObjectsToVideo(@NonNull Video video, @NonNull VMAP vmap) {
        video.getProperties().remove("captionSources");
        List<Pair<Uri, BrightcoveCaptionFormat>> captionSources = new ArrayList<>();
        List<TimedTextURL> timedTextURLObjects = vmap.getExtensions() != null ? vmap.getExtensions().getTimedTextURLList() : null;
        if (timedTextURLObjects != null && !timedTextURLObjects.isEmpty()) {
            for (TimedTextURL timedTextURLObject : timedTextURLObjects) {
                Uri captionSourceUri = Uri.parse(timedTextURLObject.getUrl());
                // Language and type come from the VMAP entry; no track is marked default or as
                // carrying in-band metadata.
                BrightcoveCaptionFormat brightcoveCaptionFormat = BrightcoveCaptionFormat.builder()
                        .language(timedTextURLObject.getLanguageCode())
                        .isDefault(false)
                        .hasInBandMetadataTrackDispatchType(false)
                        .type(timedTextURLObject.getType())
                        .build();
                captionSources.add(new Pair(captionSourceUri, brightcoveCaptionFormat));
            }
        }
        if (!captionSources.isEmpty()) {
            video.getProperties().put("captionSources", captionSources);
        }
    }

    /**
     * Scales the extension's content-length string by 1000 and floors it, e.g. "2.75" gives 2750.
     * No extension at all reads as "0" and yields 0, an unparseable string also yields 0, and only
     * a present extension with a null length throws.
     */
    private long getBrightcoveContentLength(@NonNull VMAP vmap) throws InvalidVMAPException {
        Extensions extensions = vmap.getExtensions();

        BrightcoveSSAI brightcoveSSAI = null;

        if (extensions != null) {
            brightcoveSSAI = extensions.getBrightcoveSSAI();
        }

        String length = brightcoveSSAI == null ? "0" : brightcoveSSAI.getContentLength();

        if (length != null) {
            try {
                // The product is computed in float before widening to double, so precision is
                // limited to float's before flooring.
                double floatValue = (double) ((float) (Float.parseFloat(length) * 1000F));
                return Double.valueOf(Math.floor(floatValue)).longValue();
            } catch (NumberFormatException e) { /* nop */ }
        } else {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP. Unable to find the content length");
        }

        // Reached only when parsing failed with NumberFormatException.
        return 0;
    }

    /**
     * Never returns null: a missing extensions block, SSAI element or content URI each end in
     * InvalidVMAPException.
     */
    @NonNull
    private String getBrightcoveContentUri(@NonNull VMAP vmap) throws InvalidVMAPException {

        String contentUri = null;

        Extensions extensions = vmap.getExtensions();

        BrightcoveSSAI brightcoveSSAI = null;

        if (extensions != null) {
            brightcoveSSAI = extensions.getBrightcoveSSAI();
        }

        if (brightcoveSSAI != null) {
            contentUri = brightcoveSSAI.getContentUri();
        }

        if (contentUri == null) {
            throw new InvalidVMAPException("Invalid Brightcove SSAI VMAP. Unable to find the content URI");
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

        // Goes through Android's Uri builder so keys and values are query-encoded;
        // appendQueryParameter adds to any existing query and does not replace a parameter of the
        // same name. With an empty map the URI comes back unchanged in content.
        Uri.Builder uriBuilder = Uri.parse(vmap.toString()).buildUpon();

        for (Map.Entry<String,String> entry : mAdTargetingValues.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return URI.create(uriBuilder.toString());

    }

    /**
     * Adds the nonce as "givn" when one is set; otherwise returns an equivalent URI.
     */
    public URI appendNonceToVMAP(@NonNull URI vmap) {
        Uri.Builder uriBuilder = Uri.parse(vmap.toString()).buildUpon();
        if (nonce != null) {
            uriBuilder.appendQueryParameter("givn", nonce);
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
    public void requestAdData(@NonNull final URI vmapURL,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> listener) {

        // Targeting values are appended first and the nonce last, so "givn" always ends the query
        // when present.
        final URI vmapURI = appendNonceToVMAP(appendAudienceSegmentTargetingValuesToVMAP(vmapURL));

        VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
        vmapHttpDataSource.getVMAP(vmapURI, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(@NonNull VMAP vmap) {
                try {

                    String contentUri = getBrightcoveContentUri(vmap);

                    Video video = Video.createVideo(contentUri);
                    // A length of 0, from a missing extension or unparseable value, is what
                    // SSAILiveDetector.isLive treats as no duration, which makes it test the
                    // source for live SSAI.
                    video.getProperties().put("durationLong", getBrightcoveContentLength(vmap));
                    video.getProperties().put("duration", getBrightcoveContentLength(vmap));

                    for (SourceCollection collection : video.getSourceCollections().values()) {
                        for (Source source : collection.getSources()) {
                            // Stores the caller's URL without targeting values or nonce, so a
                            // later request through the Video overload appends the current values
                            // once instead of stacking old ones.
                            source.getProperties().put("vmap", vmapURL.toString());
                        }
                    }

                    PreviewThumbnailUpdater previewThumbnailUpdater
                            = new PreviewThumbnailUpdater();
                    previewThumbnailUpdater.update(video, vmap);

                    // Runs after the thumbnail update and before SSAIWrapper creation, so the
                    // wrapper sees the VMAP's caption sources.
                    addTimedTextURLObjectsToVideo(video, vmap);

                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);

                    Timeline timeline = TimelineFactory.create(ssaiWrapper);

                    listener.onSuccess(Pair.create(ssaiWrapper, timeline));

                } catch (Exception e) {
                    // Any exception while building the result, including InvalidVMAPException, is
                    // reported through the same listener as a network failure.
                    listener.onError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable throwable) {
                listener.onError(throwable);
            }
        }, connectTimeout, readTimeout);
    }

    /**
     * Affects only requests started afterwards, because the URI is built at the start of each
     * request.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Updates the set of key/values to be added in the query string of the VMAP.
     *
     * @param values the key/values to add
     */
    public void updateAdTargetingValues(@NonNull Map<String,String> values) {
        // Replaces rather than merges: passing an empty map removes all targeting parameters from
        // later requests.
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
    public void requestAdData(@NonNull final Video video,
                     @NonNull SourceSelector selector,
                     @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> listener) {
        try {
            // Throws NoSourceFoundException when no source fits, which is reported at the final
            // catch.
            Source source = selector.selectSource(video);

            Object contentVMAPObj = source.getProperties().get("vmap");

            if (contentVMAPObj == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }

            // A stored "vmap" value that is not a valid URI raises URISyntaxException, also sent
            // to the listener.
            final URI vmapURI = appendNonceToVMAP(appendAudienceSegmentTargetingValuesToVMAP(new URI(contentVMAPObj.toString())));

            // Final copy so the anonymous callback can capture the selected source.
            final Source selectedSource = source;

            VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
            vmapHttpDataSource.getVMAP(vmapURI, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(@NonNull VMAP vmap) {
                    try {

                        String mediaFileUrl = getBrightcoveContentUri(vmap);

                        BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                        // The token is looked up before the source URL is changed below.
                        String authorizationTokenHeader = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                        /*
                         * Replacing the source url with the content URI from the VMAP.
                         */
                        if (!mediaFileUrl.equals(selectedSource.getUrl())) {
                            // Mutates the caller's Source in place; the "url" property is written
                            // only when the VMAP points elsewhere.
                            selectedSource.getProperties().put("url", mediaFileUrl);
                        }

                        video.getProperties().put("durationLong", getBrightcoveContentLength(vmap));
                        video.getProperties().put("duration", getBrightcoveContentLength(vmap));

                        // configure runs only when findAuthorizationToken returned a token.
                        if (authorizationTokenHeader != null) {
                            brightcoveTokenAuthorizer.configure(video, authorizationTokenHeader);
                        }

                        PreviewThumbnailUpdater previewThumbnailUpdater
                                = new PreviewThumbnailUpdater();
                        previewThumbnailUpdater.update(video, vmap);

                        addTimedTextURLObjectsToVideo(video, vmap);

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
            }, connectTimeout, readTimeout);

        } catch (NoSourceFoundException | URISyntaxException e) {
            listener.onError(e);
        }
    }

    /**
     * Reads the VMAP with a direct call and, on success, calls the listener before returning; the
     * timeout fields are not used. If getVmapXml returns null, the listener is never called.
     */
    public void requestAdData(@NonNull final String vmapXmlUrl,
                       @Nullable final String licenseKeyUrl,
                       @NonNull final SSAICallback<Pair<SSAIWrapper, Timeline>> listener) {
        try {
            VmapXmlDataSource vmapXmlDataSource = new VmapXmlDataSource();
            VMAP vmapXml = vmapXmlDataSource.getVmapXml(vmapXmlUrl);
            if (vmapXml != null) {
                String contentUri = getBrightcoveContentUri(vmapXml);
                Video video = Video.createVideo(contentUri);
                video.getProperties().put("durationLong", getBrightcoveContentLength(vmapXml));
                video.getProperties().put("duration", getBrightcoveContentLength(vmapXml));
                // A license URL containing "playready" is rejected; any other non-empty one is
                // stored as "defaultUrl". Without a license URL, a content URI containing "cenc"
                // is rejected.
                if (!TextUtils.isEmpty(licenseKeyUrl)) {
                    if (licenseKeyUrl.contains("playready")) {
                        throw new Exception("Unsupported DRM scheme: Playready");
                    }
                    video.getProperties().put("defaultUrl", licenseKeyUrl);
                }
                else if (contentUri.contains("cenc")) {
                    throw new Exception("License URL was null, but the content URL requires a license.");
                }

                BrightcoveTokenAuthorizer brightcoveTokenAuthorizer = new BrightcoveTokenAuthorizer();
                String authorizationTokenHeader = brightcoveTokenAuthorizer.findAuthorizationToken(video);

                for (SourceCollection collection : video.getSourceCollections().values()) {
                    for (Source source : collection.getSources()) {
                        // Stores the XML URL exactly as given, with no targeting values or nonce.
                        source.getProperties().put("vmap", vmapXmlUrl);
                    }
                }

                if (authorizationTokenHeader != null) {
                    brightcoveTokenAuthorizer.configure(video, authorizationTokenHeader);
                }

                PreviewThumbnailUpdater previewThumbnailUpdater
                        = new PreviewThumbnailUpdater();
                previewThumbnailUpdater.update(video, vmapXml);

                addTimedTextURLObjectsToVideo(video, vmapXml);

                SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmapXml, video);

                Timeline timeline = TimelineFactory.create(ssaiWrapper);

                Pair<SSAIWrapper, Timeline> response = Pair.create(ssaiWrapper, timeline);

                listener.onSuccess(response);
            }
        } catch (XmlPullParserException e) {
            listener.onError(e);
        } catch (Exception e) {
            listener.onError(e);
        }
    }

}
