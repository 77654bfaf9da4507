/*
 * Hands one data message straight to the receiver service and checks the notification it posts.
 */
package nz.co.obretor.ondemand.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job 27: the push message handler. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirebaseMessageReceiverTest {

    @Test
    fun `a data message with an alert is shown as a notification`() {
        val app = RuntimeEnvironment.getApplication()
        // Granted first, since posting notifications on recent Android needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val receiver = Robolectric.buildService(FirebaseMessageReceiver::class.java).create().get()

        // The message is built from a plain bundle, so its only data is the alert key.
        receiver.onMessageReceived(RemoteMessage(Bundle().apply { putString("alert", "New episodes are up") }))

        // single() also fails when more or fewer than one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New episodes are up", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
