/*
 * Receives Firebase Cloud Messaging pushes and tokens and hands them to the Iterable notifier; it
 * also offers a helper that checks and opens the app's notification settings. onMessageReceived
 * drops everything when the build disables push or the data payload is empty. Otherwise it routes
 * by key: alert payloads are shown directly, and itbl payloads go either to Iterable's own handler
 * or to the notifier together with the message's notification part. New tokens are registered with
 * the notifier after the base class has handled them.
 */
package nz.co.obretor.ondemand.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import config.BuildConfig;

import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import notifier.IterableNotifier;

public final class FirebaseMessageReceiver extends FirebaseMessagingService {

    /**
     * The helper's constructor is private, so this shared field holds its only instance.
     */
    public static final NotificationHelper notificationHelper = new NotificationHelper();

    public static final class NotificationHelper {

        private NotificationHelper() {
        }

        public boolean arePushNotificationsEnabled(final Context context) {
            final boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            // Before Android O there are no notification channels, so the app-wide switch is the
            // whole answer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return areNotificationsEnabled;
            }
            final Object systemService = context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationManager notificationManager =
                systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
            // With no notification manager or no channel list, the result falls back to the
            // app-wide switch alone.
            if (notificationManager == null) {
                return areNotificationsEnabled;
            }
            final List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            if (channels == null) {
                return areNotificationsEnabled;
            }
            // the first channel whose name doesn't mention Chuck
            NotificationChannel appChannel = null;
            // The name check ignores case, and the loop stops at the first channel that passes; if
            // every channel matches, appChannel stays null.
            for (NotificationChannel channel : channels) {
                if (!StringsKt.contains(channel.getName(), "Chuck", true)) {
                    appChannel = channel;
                    break;
                }
            }
            // For example, notifications allowed but the chosen channel set to IMPORTANCE_NONE
            // gives false; with no chosen channel the result equals the app-wide switch.
            return areNotificationsEnabled
                && !(appChannel != null && appChannel.getImportance() == NotificationManager.IMPORTANCE_NONE);
        }

        public Intent getNotificationSettingsIntent(final Context context) {
            Intent intent = new Intent();
            // Both branches open the per-app notification settings screen. API 26 and later name
            // the package through the platform extra, while older releases get the package and uid
            // under plain string keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                //for API 26+ we need to use "android.provider.extra.APP_PACKAGE"
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            return intent;
        }

    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        if (BuildConfig.pushDisabled) {
            return;
        }
        final Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            return;
        }
        try {
            // An alert key takes precedence over itbl when both are present, and data with neither
            // key is ignored.
            if (data.containsKey("alert")) {
                IterableNotifier.getInstance().showMessage(this, data);
            } else if (data.containsKey("itbl")) {
                final String itbl = data.get("itbl");
                // The openUrl match is case-sensitive; such payloads go to Iterable's handler with
                // the whole message, and all other itbl payloads are shown through the notifier.
                if (StringsKt.contains(itbl, "openUrl", false)) {
                    IterableFirebaseMessagingService.handleMessageReceived(this, remoteMessage);
                } else {
                    IterableNotifier.getInstance().showMessageWithNotification(this, data, remoteMessage.getNotification());
                }
            }
        } catch (final Exception ex) {
            // failures are silently ignored
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The base implementation runs first, and then the new token is registered with the
        // notifier.
        IterableNotifier.getInstance().registerToken(token);
    }
}
