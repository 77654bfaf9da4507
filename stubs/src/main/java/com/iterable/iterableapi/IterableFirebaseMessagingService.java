// Stand-in for the Iterable marketing SDK's IterableFirebaseMessagingService (not served by any
// registry): Iterable's own "openUrl" pushes are not shown; the message is reported as not handled.
package com.iterable.iterableapi;

import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;

public class IterableFirebaseMessagingService {
    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        return false;
    }
}
