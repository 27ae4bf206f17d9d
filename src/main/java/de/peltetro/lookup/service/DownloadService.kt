/*
 * Foreground service that imports the pages of one document version. start() puts both ids into an
 * intent and launches the service as a foreground service. onCreate then posts the required
 * notification. Each onStartCommand launches an importPages call on an IO coroutine scope. When an
 * import finishes and the repository reports no more syncing, the service stops itself. onDestroy
 * cancels the shared job, which also cancels any import still running.
 */
package de.peltetro.lookup.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import app.lookup.domain.PageDataRepository

import dagger.hilt.android.AndroidEntryPoint

import de.peltetro.lookup.MainActivity
import de.peltetro.physician.R

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint(Service::class)
class DownloadService : Hilt_DownloadService() {
    
    companion object {
        fun start(
            context: Context,
            documentId: Long,
            versionId: Long,
        ) {
            Intent(context, DownloadService::class.java)
                .also { intent ->
                    intent.putExtra("documentId", documentId)
                    intent.putExtra("versionId", versionId)
                    // After startForegroundService the service must call startForeground soon.
                    // onCreate does that through showForegroundNotification.
                    ContextCompat.startForegroundService(context, intent)
                }
        }
    }
    
    @Inject
    lateinit var documentFilesRepository: PageDataRepository
    
    /**
     * With a SupervisorJob, one failed load doesn't cancel sibling loads. onDestroy cancels this
     * job, which ends all of them.
     */
    private val scope = SupervisorJob()
    
    private val serviceScope = CoroutineScope(Dispatchers.IO + scope)
    
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        Log.d("DownloadService", "onStartCommand")
        // getLong returns 0 for a missing key, so a missing id ends up as 0L.
        val documentId = intent?.extras?.getLong("documentId") ?: 0L
        val versionId = intent?.extras?.getLong("versionId") ?: 0L
        // Each start command launches another load, which can run at the same time as loads
        // already in progress.
        loadPublication(documentId, versionId)
        // START_REDELIVER_INTENT lets the system recreate the service after it is killed, and it
        // then calls this method again with the original intent, so the load starts again.
        return START_REDELIVER_INTENT
    }
    
    private fun showForegroundNotification() {
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. With request
        // code 0, FLAG_UPDATE_CURRENT reuses one intent for every start.
        val pendingIntent: PendingIntent =
            Intent(this, MainActivity::class.java).let { notificationIntent ->
                PendingIntent.getActivity(
                    this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        
        val CHANNEL_ID = "DownloadServiceChannel"
        // Notification channels exist only from API 26. Creating a channel with an existing id
        // again doesn't reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_channel_general),
                NotificationManager.IMPORTANCE_LOW
            )
            
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
        
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_background))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .build()
        
        // The fixed id 101 keeps a single ongoing notification, which stays until the service
        // stops.
        startForeground(101, notification)
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onCreate() {
        super.onCreate()
        Log.d("DownloadService", "onCreate")
        showForegroundNotification()
    }
    
    
    override fun onDestroy() {
        Log.d("DownloadService", "onDestroy")
        scope.cancel()
        super.onDestroy()
    }
    
    private fun loadPublication(
        documentId: Long,
        versionId: Long,
    ) {
        serviceScope.launch {
            Log.d("DownloadService", "load publication: $versionId")
            // serviceScope is passed in, so any coroutine the repository launches there is
            // cancelled along with the service.
            documentFilesRepository.importPages(
                serviceScope,
                documentId,
                versionId
            )
            Log.d("DownloadService", "loaded: $versionId")
            // stopSelf() without a startId stops the service even if newer start requests arrived.
            // The isSyncing check keeps the service alive while other imports are still running.
            if (!documentFilesRepository.isSyncing()) {
                Log.d("DownloadService", "stopSelf")
                stopSelf()
            }
        }
    }
}
