/*
 * Builds the Cast framework's configuration. It sets up a media notification with play/pause and
 * disconnect buttons and sends both the notification tap and the expanded controller to
 * CastControllerActivity. CastImagePicker chooses the artwork, saved sessions are resumed, and the
 * receiver app keeps running when a session ends.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.content.Context;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class CastOptionsProvider implements OptionsProvider {

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Only the default Cast session provider is used; no extra providers are registered.
        return Collections.emptyList();
    }

    @Override
    public CastOptions getCastOptions(Context appContext) {
        List<String> buttonActions = new ArrayList<>(2);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_DISCONNECT);

        // Positions in buttonActions shown in the compact notification; 0 is the play/pause toggle
        // and 1 is disconnect, so both buttons appear.
        int[] compatButtonActionsIndices = {0, 1};
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setTargetActivityClassName(CastControllerActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(CastControllerActivity.class.getName())
                .setImagePicker(new CastImagePicker())
                .build();
        // The receiver starts with the device's current locale, and setRelaunchIfRunning(false)
        // joins a receiver that is already running instead of restarting it.
        LaunchOptions launchOptions = new LaunchOptions.Builder()
                .setLocale(Locale.getDefault())
                .setRelaunchIfRunning(false)
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .setEnableReconnectionService(true)
                .setStopReceiverApplicationWhenEndingSession(false)
                .setLaunchOptions(launchOptions)
                .setResumeSavedSession(true)
                .build();
    }
}
