/*
 * Calls FcmService's callbacks directly on an instance created through Robolectric's service
 * controller, against the server started for the class. Posted notifications are read back from
 * the shadow NotificationManager, and a tap's Intent from the shadow PendingIntent. The token
 * upload is awaited by polling the installations the server has recorded. The message without a
 * message key comes first, so the empty check runs before anything has been posted.
 */
package de.peltetro.lookup.service

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.NotificationsDialogActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.LookUpServer

/**
 * Push: a message with a `message` text posts a notification on the push channel whose tap
 * opens NotificationsDialogActivity with that text; other messages post nothing; a new token goes
 * to the server's installation.
 */
@RunWith(AndroidJUnit4::class)
class FcmServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The shadow exposes every notification posted during the test, in the order posted.
     */
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    @Test
    fun aPushMessageIsNotifiedAndANewTokenReachesTheServer() {
        // create() runs onCreate first, as the system does before delivering messages.
        val service = Robolectric.buildService(FcmService::class.java).create().get()

        // The builder needs a destination; only the data map matters to these checks.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("other", "x").build())
        assertTrue(notifications.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("message", "New edition out").build())
        val notification = notifications.allNotifications.single()
        assertEquals("push_notifications", notification.channelId)
        // "android.text" is the extras key under which a notification keeps its content text.
        assertEquals("New edition out", notification.extras.getCharSequence("android.text").toString())
        // savedIntent is the Intent the PendingIntent was built from, so its target and extras can
        // be checked without sending it.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NotificationsDialogActivity::class.java.name, tap.component?.className)
        assertEquals("New edition out", tap.getStringExtra("body"))
        // A newer message leaves the older notification's tap with its own text.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("message", "Corrections out").build())
        // The second message adds a notification instead of replacing the first.
        assertEquals(2, notifications.allNotifications.size)
        // Re-reads the first notification's Intent. Had both notifications shared one
        // PendingIntent with updated extras, it would now carry the newer text.
        assertEquals("New edition out", shadowOf(notification.contentIntent).savedIntent.getStringExtra("body"))

        // The upload happens off the calling thread. The loop idles the main looper and sleeps in
        // 50 ms steps for up to 10 s until the server records an installation with this token, and
        // the assertion after it fails on timeout.
        service.onNewToken("fcm-token-1")
        val deadline = System.currentTimeMillis() + 10_000
        while (server.state.installations.none { it.deviceToken == "fcm-token-1" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(server.state.installations.any { it.deviceToken == "fcm-token-1" })
    }

    companion object {
        private lateinit var server: LookUpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
