/*
 * A started, unbound Android service that owns one TextSpeech engine and drives it through command
 * codes carried as intent extras. Callers use the companion helpers, which pack a command code
 * (and, for PLAY, the text) into an intent handled by onStartCommand. Results go back as
 * SpeechEvent and TtsData posts on the default EventBus, not through a binder. A static client
 * count, raised by CONNECT and lowered by DISCONNECT, decides whether the service stops itself
 * after speech ends or a client leaves. While speaking, the service runs in the foreground with a
 * notification that has a stop action.
 */
package ru.zaltanix.breviary

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import ru.zaltanix.breviary.util.TextSpeech

class SpeechService : Service(), TextSpeech.TextSpeechDelegate {
    enum class SpeechCommandCode { CONNECT, DISCONNECT, REFRESH, PLAY, STOP, PAUSE, UPDATE_SETTINGS, RESTART_ENGINE }
    enum class SpeechEventCode { SETUP_FINISHED, SPEECH_STARTED, SPEECH_FAILED, SPEECH_FINISHED }
    class TtsData(val engines: List<String>?, val voices: List<String>?)
    /**
     * Only SETUP_FINISHED sets value (1 on success, 0 on failure); the other events keep the
     * default 0.
     */
    class SpeechEvent(val code: SpeechEventCode, val value: Int = 0)

    companion object {
        private const val SS_COMMAND = "command"
        private const val SS_SPEECH = "speech"

        /**
         * Both flags live in the companion object, so they belong to the process and survive a
         * service instance being recreated while the process lives.
         */
        private var clientCount = 0
        /**
         * connect sets this before its intent is delivered, and the CONNECT handler clears it. A
         * DISCONNECT processed in between therefore sees a pending connection and keeps the
         * service alive.
         */
        private var connectionRequested = false

        fun connect(ctx: Context) {
            connectionRequested = true
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.CONNECT)
            startService(ctx, i)
        }

        fun disconnect(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.DISCONNECT)
            startService(ctx, i)
        }

        fun refresh(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.REFRESH)
            startService(ctx, i)
        }

        fun play(ctx: Context, speech: String) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.PLAY)
            i.putExtra(SS_SPEECH, speech)
            startService(ctx, i)
        }

        fun pause(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.PAUSE)
            startService(ctx, i)
        }

        fun stop(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.STOP)
            startService(ctx, i)
        }

        fun update(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.UPDATE_SETTINGS)
            startService(ctx, i)
        }

        fun restart(ctx: Context) {
            val i = Intent(ctx, SpeechService::class.java)
            i.putExtra(SS_COMMAND, SpeechCommandCode.RESTART_ENGINE)
            startService(ctx, i)
        }

        /**
         * Exceptions from startService, such as the IllegalStateException raised for background
         * starts on newer Android versions, are only printed, so the command is silently dropped.
         */
        private fun startService(ctx: Context, i: Intent) {
            try {
                ctx.startService(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var speaker: TextSpeech? = null
    private var speech: String? = null

    override fun onCreate() {
        super.onCreate()
        // The service passes itself as delegate, and TextSpeech reports back through
        // onSetupFinished and onSpeechFinished.
        speaker = TextSpeech(this, this)
    }

    @Synchronized
    override fun onDestroy() {
        destroyCurrentSpeaker()
        super.onDestroy()
    }

    @Synchronized
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null && intent.hasExtra(SS_COMMAND)) {
            // Only the companion helpers and the notification's stop PendingIntent put this extra,
            // always as a SpeechCommandCode.
            val command = intent.getSerializableExtra(SS_COMMAND) as SpeechCommandCode
            when (command) {
                SpeechCommandCode.CONNECT -> {
                    clientCount++
                    connectionRequested = false
                }
                SpeechCommandCode.REFRESH -> {
                    // REFRESH replays the current state to a client: the setup result if setup has
                    // finished, then either SPEECH_STARTED or SPEECH_FINISHED.
                    if (speaker != null && speaker!!.isSetupFinished)
                        onSetupFinished(speaker!!.isInitialized())
                    if (speaker != null && speaker!!.isSpeaking())
                        EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_STARTED))
                    else
                        EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_FINISHED))
                }
                SpeechCommandCode.DISCONNECT -> {
                    if (clientCount > 0)
                        clientCount--
                    if (clientCount == 0 && speaker?.isSpeaking() != true && !connectionRequested)
                        stopSelf()
                }
                SpeechCommandCode.PLAY -> startSpeech(intent.getStringExtra(SS_SPEECH)!!)
                SpeechCommandCode.PAUSE -> pauseSpeech()
                SpeechCommandCode.STOP -> stopSpeech()
                // With no speaker, the elvis branch returns START_STICKY early, which is the same
                // result as falling through.
                SpeechCommandCode.UPDATE_SETTINGS -> speaker?.reloadSettings() ?: return Service.START_STICKY
                SpeechCommandCode.RESTART_ENGINE -> {
                    // The old engine is released before a new one is built. The new engine later
                    // reports its setup through onSetupFinished.
                    destroyCurrentSpeaker()
                    speaker = TextSpeech(this, this)
                }
            }
        }
        return Service.START_STICKY
    }

    @Synchronized
    private fun startSpeech(text: String) {
        // If the engine is not ready, clients get SPEECH_FAILED and the service stays in the
        // background.
        if (speaker?.isReadyToSpeak() == true) {
            speech = text
            speaker?.startSpeech(text)
            EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_STARTED))
            // Foreground starts only after speech begins; onSpeechFinished removes it.
            startForeground()
        } else
            EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_FAILED))
    }

    @Synchronized
    private fun pauseSpeech() {
        // The stored text is cleared. SPEECH_FINISHED is posted here only when nothing was
        // speaking, so the UI still resets.
        speech = null
        if (speaker?.isSpeaking() == true)
            speaker?.pauseSpeech()
        else
            EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_FINISHED))
    }

    @Synchronized
    private fun stopSpeech() {
        speech = null
        // The event is posted only when idle; when speech is active, no event is posted from here.
        if (speaker?.isSpeaking() != true)
            EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_FINISHED))
        speaker?.stopSpeech()
    }

    private fun startForeground() {
        val ctx = this
        // The notification's stop button sends STOP back into onStartCommand, the same path stop()
        // uses.
        val stopIntent = PendingIntent.getService(ctx, 0, Intent(ctx, SpeechService::class.java)
                .putExtra(SpeechService.SS_COMMAND, SpeechService.SpeechCommandCode.STOP), 0)
        val openIntent = TaskStackBuilder.create(ctx)
                .addNextIntentWithParentStack(Intent(ctx, MainActivity::class.java))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // Channels exist only from Android O. Older versions get an empty id, which
        // NotificationCompat does not use there.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel() else ""
        val actionPlayIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_play_blue else android.R.drawable.ic_media_play
        val actionStopIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_stop_blue else android.R.drawable.ic_menu_close_clear_cancel
        val builder = NotificationCompat.Builder(ctx, channelId)
                .setShowWhen(false).setOngoing(true)
                .setSubText(str(R.string.txt_voice_action))
                .setContentTitle(String.format("%s - %s", str(R.string.app_name), str(R.string.menu_open)))
                .setSmallIcon(actionPlayIcon)
                .addAction(actionStopIcon, str(R.string.txt_speech_stop), stopIntent)
                .setContentIntent(openIntent)
                .setColor(resources.getColor(R.color.color_accent))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setCategory(Notification.CATEGORY_SERVICE)
        // The fixed notification id means repeated calls replace the same notification instead of
        // adding new ones.
        startForeground(125, builder.build())
    }

    private fun destroyCurrentSpeaker() {
        // The stored speech text is cleared too, so a recreated engine starts with no text.
        speaker?.onDestroy()
        speaker = null
        speech = null
    }

    private fun str(id: Int): String = resources.getString(id)

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val id = "speech_service"
        val name = "Breviary speech service"
        // IMPORTANCE_LOW keeps the notification silent. Creating a channel whose id already exists
        // does not reset its user settings.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        return id
    }

    @Synchronized
    override fun onSetupFinished(success: Boolean) {
        EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SETUP_FINISHED, if (success) 1 else 0))
        if (success && speaker != null)
            // Engine and voice lists are published only after a successful setup.
            EventBus.getDefault().post(TtsData(speaker?.getEngines(), speaker?.getVoices()))
    }

    @Synchronized
    override fun onSpeechFinished() {
        // When no client is connected, nobody listens for SPEECH_FINISHED, so the service stops
        // itself instead.
        stopForeground(true)
        if (clientCount > 0)
            EventBus.getDefault().post(SpeechEvent(SpeechEventCode.SPEECH_FINISHED))
        else
            stopSelf()
    }

    /**
     * Returning null rejects binding, so all interaction goes through startService intents.
     */
    override fun onBind(intent: Intent): IBinder? = null
}
