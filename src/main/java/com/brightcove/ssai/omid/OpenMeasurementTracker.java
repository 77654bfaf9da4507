package com.brightcove.ssai.omid;

import android.view.View;

import androidx.annotation.NonNull;

import com.brightcove.player.view.BaseVideoView;
import com.iab.omid.library.brightcove.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.brightcove.adsession.VerificationScriptResource;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * An <code>OpenMeasurementTracker</code> provides the public API for monitoring the playback
 * of the stitched video content.
 */
public interface OpenMeasurementTracker {

    boolean DEBUG = true;
    String TAG = "OpenMeasurementTracker";

    /**
     * Adds a view that obstructs the ad. This is passed to the SDK for
     * viewability measurement of the current ad session.
     *
     * @param view    the view that obstructs the ad
     * @param purpose the purpose of the obstruction
     * @param reason  an optional reason for the obstruction
     */
    void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason);

    /**
     * Adds a listener for important state changes such as when the SDK is
     * collection measurement data and when events are fired.
     *
     * @param listener the listener to notify
     */
    void addListener(Listener listener);

    /**
     * Removes a listener.
     *
     * @param listener the listener to remove
     */
    void removeListener(Listener listener);

    /**
     * Activates the SDK and begins listening for player and ad events.
     */
    void start() throws Error;

    /**
     * Ends the current tracking session and stops listening for player and ad events.
     */
    void stop() throws Error;

    /**
     * onStoppedTracking runs on the main thread, posted there when the stop is requested from
     * another thread.
     */
    interface Listener {
        /**
         * Callback method invoked after an attempt to start a tracking session.
         *
         * @see #start()
         */
        void onStartTracking();

        /**
         * Callback method invoked when the SDK has been stopped from collecting measurement data.
         *
         * @see #stop()
         */
        void onStoppedTracking();

        /**
         * Callback method invoked when a measurement event has been passed to the SDK.
         *
         * @param event the event that was reported
         * @see #start()
         */
        void onEvent(AdEventType event);
    }

    /**
     * This class provides the config data required by the SDK
     */
    final class Config {

        /**
         * Scripts build up in call order and are never cleared. Each ad session gets them after
         * the ad's own verification scripts.
         */
        final ArrayList<VerificationScriptResource> scripts = new ArrayList<>();
        /**
         * Null unless set, and passed unchanged as the session's custom reference data.
         */
        String referenceData;

        /**
         * Adds a piece of custom data used to identify the reference content that
         * this content contains or is.
         *
         * @param data the custom data
         */
        public Config withCustomReferenceData(String data) {
            // Replaces any earlier value rather than adding to it.
            referenceData = data;
            return this;
        }

        /**
         * Adds a custom JavaScript used to measure viewability of the player.
         *
         * @param url URL of the JavaScript used by the SDK
         * @throws Error if the url is invalid
         */
        public Config withVerificationScript(String url) throws Error {
            // Only MalformedURLException is converted, and other exceptions from the SDK propagate
            // unchanged.
            try {
                scripts.add(
                        VerificationScriptResource
                                .createVerificationScriptResourceWithoutParameters(new URL(url))
                );
            } catch (MalformedURLException e) {
                // Rethrown as this interface's unchecked Error with only the message, so the
                // original exception is not attached as the cause.
                throw new Error(e.getMessage());
            }
            return this;
        }

        /**
         * Adds a custom JavaScript used to measure viewability of the player.
         *
         * @param vendorKey     Key of the JavaScript used by the SDK
         * @param url           URL of the JavaScript used by the SDK
         * @param verifications Parameters of the JavaScript used by the SDK
         * @throws Error if the url is invalid
         */
        public Config withVerificationScript(String vendorKey, String url, String verifications) {
            // Throws the same Error on a malformed URL as the one-argument overload.
            try {
                scripts.add(
                        VerificationScriptResource
                                .createVerificationScriptResourceWithParameters(
                                        vendorKey,
                                        new URL(url),
                                        verifications
                                )
                );
            } catch (MalformedURLException e) {
                throw new Error(e.getMessage());
            }
            return this;
        }
    }

    /**
     * A <code>Factory</code> is used to create an instance of an
     * <code>OpenMeasurementTracker</code>.
     */
    class Factory {

        final BaseVideoView videoView;
        final String partnerName;
        final String partnerVersion;
        /**
         * Starts as an empty config so create() works without with(). with() replaces it whole
         * rather than merging.
         */
        Config config = new Config();
        /**
         * Optional. When null, the tracker starts with no listeners.
         */
        Listener listener;

        /**
         * Creates a factory configured with the given data.
         *
         * @param partnerName    the name of the partner responsible for video content
         * @param partnerVersion the version of the partner
         * @param videoView      the view that will be used to measure viewability of the player
         */
        public Factory(
                @NonNull String partnerName,
                @NonNull String partnerVersion,
                @NonNull BaseVideoView videoView
        ) {
            // The @NonNull annotations are not enforced at runtime, so nulls are rejected here
            // explicitly.
            if (partnerName == null || partnerVersion == null || videoView == null) {
                throw new IllegalArgumentException("You must provide a partner name and version with a valid video view");
            }
            this.partnerName = partnerName;
            this.partnerVersion = partnerVersion;
            this.videoView = videoView;
        }

        /**
         * Sets the listener that will be notified of important state changes in SDK.
         *
         * @param listener the listener to notify
         * @see Listener
         */
        public Factory listener(@NonNull Listener listener) {
            // Only one listener is kept, and a second call replaces the first. The tracker's
            // addListener adds more.
            this.listener = listener;
            return this;
        }

        /**
         * Sets optional configuration for the tracker.
         *
         * @param config configuration for the tracker
         */
        public Factory with(@NonNull Config config) {
            this.config = config;
            return this;
        }

        /**
         * @return an instance of <code>OpenMeasurementTracker</code> as
         * configured with this <code>Factory</code>.
         */
        public OpenMeasurementTracker create() {
            // The tracker keeps the Config's script list itself, so scripts added to the same
            // Config later still reach later sessions. Reference data, partner values and the
            // listener are copied at construction.
            return new SSAIOpenMeasurementTracker(this);
        }

    }

    /**
     * Error class for indicating major problems using the APIs.
     */
    final class Error extends RuntimeException {
        /**
         * Unchecked, so callers of start(), stop() and the builders are not forced to catch it.
         */
        public Error(final String message) {
            super(message);
        }
    }
}
