/*
 * Firebase messaging service. When a message's data has a "message" entry, it shows that text as a
 * local notification through NotificationHelper. Each new registration token is handed to
 * TokenRepository on the injected application scope.
 */
package de.peltetro.lookup.service

import android.util.Log

import app.lookup.domain.TokenRepository

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AndroidEntryPoint(FirebaseMessagingService::class)
class FcmService : Hilt_FcmService() {
    
    @Inject
    lateinit var registrationRepository: TokenRepository
    
    @Inject
    lateinit var applicationScope: CoroutineScope
    
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        
        // Extrahiere Daten
        val data = message.data
        val title = message.notification?.title
        val body = message.notification?.body
        
        // Logge alle empfangenen Daten
        Log.d("FcmService", "onMessageReceived: data = $data, title = \"$title\", body = \"$body\"")
        
        // Verarbeite den "message"-Parameter für die Benachrichtigung
        message.data["message"]?.let { text ->
            NotificationHelper.getInstance().showNotification(text)
        }
    }
    
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FcmService", "new token received")
        // The save runs on the application scope, so it can finish after this callback returns.
        applicationScope.launch {
            registrationRepository.saveToken(token)
        }
    }
    
    companion object
}
