/*
 * Drives speech end to end by playing the host's part for SpeechService, which Robolectric does
 * not run on its own. deliver hands every pending started-service intent to one shared service,
 * initEngine completes the engine's start and waits for its threaded setup, and
 * ShadowSpeakingTextToSpeech.speaking lets a test say the engine is mid-queue. A test opens a
 * screen, delivers the connection intents, readies the engine and only then plays, because the app
 * shows an error when play comes before the engine is ready. The shared service, startId and
 * static flags carry state between steps, and resetService clears the static flags after each
 * test.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.app.NotificationManager
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.View
import android.widget.SeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import ru.zaltanix.breviary.databinding.ActivitySpeechSettingsBinding
import ru.zaltanix.breviary.model.SpeechSettings
import ru.zaltanix.breviary.util.TextSpeech
import ru.zaltanix.breviary.viewmodel.RootViewModel
import java.util.Locale

/**
 * Speech through SpeechService and TextSpeech. The host's part is done here: started-service
 * intents are delivered to the service, the engine's initialisation is completed, and a Russian
 * language and voices are made available.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru-rRU", shadows = [ShadowSpeakingTextToSpeech::class])
class SpeechTest : AppTestBase() {
    /**
     * Registered as an available language before every init, and used as the locale of the Russian
     * voices in voiceChoice.
     */
    private val ru = Locale("ru", "RU")
    /**
     * Built on the first delivered intent and reused afterwards, so every command reaches one
     * service instance, as with one running service.
     */
    private var service: ServiceController<SpeechService>? = null
    /**
     * Raised before each onStartCommand, so every delivered intent gets a new start id.
     */
    private var startId = 0
    /**
     * Re-read on every use rather than cached, so it always follows the latest engine, such as
     * each TextSpeech that voiceChoice builds.
     */
    private val tts get() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    /**
     * Resets the speaking flag and SpeechService's static clientCount and connectionRequested, so
     * the next test does not inherit clients or a pending connection.
     */
    @After
    fun resetService() {
        ShadowSpeakingTextToSpeech.speaking = false
        for (name in listOf("clientCount", "connectionRequested"))
            // Setting the field on null writes it as a static field: clientCount becomes 0 and
            // connectionRequested becomes false.
            SpeechService::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "clientCount") 0 else false)
    }

    /** Delivers the intents the app started to the one service, as the host does. */
    private fun deliver(thenIdle: Boolean = true) {
        // Drains the queue in the order the app started the intents, and rechecks it after each
        // one, so intents started while a command is handled are delivered too.
        while (true) {
            val intent = shadowOf(context as android.app.Application).nextStartedService ?: break
            // The first intent builds and creates the service, and later intents reuse its
            // controller.
            val controller = service ?: Robolectric.buildService(SpeechService::class.java, intent).create().also { service = it }
            controller.get().onStartCommand(intent, 0, ++startId)
        }
        // With thenIdle false, main-looper tasks stay queued, so a test can check what the engine
        // was given before the app's callbacks run.
        if (thenIdle) idle()
    }

    /** Completes the engine's start; its setup runs on a thread of its own. */
    private fun initEngine(until: () -> Boolean) {
        ShadowTextToSpeech.addLanguageAvailability(ru)
        // Robolectric never calls the init listener by itself, so the test reports success for the
        // engine.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        waitFor(until)
    }

    private fun waitFor(until: () -> Boolean) {
        // Polls for up to ten seconds, sleeping 20 ms and running main-looper tasks on each pass;
        // the final assert fails the test if the condition never became true.
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(until())
    }

    /** The main screen with the speech service connected and its engine ready. */
    private fun startWithEngine(): RootViewModel {
        startMain()
        deliver()
        // The engine can only be readied after deliver has created the service and its engine.
        return RootViewModel.get(activity).also { rvm -> initEngine { rvm.speech.isSpeechEnabled } }
    }

    private fun playIcon() = shadowOf(binding.barAndContent.barButtonPlay.drawable).createdFromResId

    @Test
    fun playsTheHoursPlainTextSentenceBySentence() {
        startMain()
        deliver()
        val rvm = RootViewModel.get(activity)
        val play = binding.barAndContent.barButtonPlay
        // The play button stays dimmed at 0.2 alpha until the engine is ready, then goes to full
        // opacity.
        assertEquals(0.2f, play.alpha)
        initEngine { rvm.speech.isSpeechEnabled }
        assertEquals(1.0f, play.alpha)

        val icons = mutableListOf<Int>()
        // Wraps the app's own callback, so the app's handling still runs and each state change
        // also records the play button's icon.
        val onStateChanged = rvm.speech.onStateChanged!!
        rvm.speech.onStateChanged = { onStateChanged(); icons.add(playIcon()) }
        play.performClick()
        val text = rvm.getPlainText()
        assertFalse(text.contains("<"))
        // Expected utterances: the text is split at ".", "?", "!" and line breaks, trimmed, and
        // empty parts are dropped. For example, "Первая фраза. Вторая?" gives ["Первая фраза",
        // "Вторая"].
        val sentences = text.split(".", "?", "!", "\n").map { it.trim() }.filter { it.isNotEmpty() }
        deliver(thenIdle = false)
        // Every sentence is queued at once, before any main-looper task has run.
        assertEquals(sentences, tts.spokenTextList)
        // the notification with its stop action
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertNotNull(notification)
        val channel = context.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId)
        // The channel must not be switched off, otherwise the notification would not be shown.
        assertTrue(channel.importance > NotificationManager.IMPORTANCE_NONE)
        assertEquals(context.getString(R.string.txt_speech_stop), notification.actions[0].title)
        idle()
        // the pause icon while speaking; every sentence done: the play icon again
        assertEquals(listOf(R.drawable.ic_menu_pause, R.drawable.ic_menu_play), icons)
        assertFalse(rvm.speech.isSpeaking)
    }

    @Test
    fun pauseResumesWhereItStoppedAndStopEndsIt() {
        val rvm = startWithEngine()
        val text = "Первая фраза. Вторая фраза. Третья фраза."
        SpeechService.play(activity, text)
        deliver(thenIdle = false)
        // the engine has finished only the first sentence when the user pauses
        ShadowSpeakingTextToSpeech.speaking = true
        tts.utteranceProgressListener.onDone("0")
        // Utterances spoken after the pause are counted from this index.
        val spoken = tts.spokenTextList.size
        SpeechService.pause(activity)
        deliver(thenIdle = false)
        assertTrue(tts.isStopped)
        SpeechService.play(activity, text)
        deliver(thenIdle = false)
        // Resuming starts from the first unfinished sentence, so the first one is not repeated.
        assertEquals(listOf("Вторая фраза", "Третья фраза"), tts.spokenTextList.drop(spoken))

        // the notification's stop action stops speech: the next play starts from the beginning
        val stop = shadowOf(service!!.get()).lastForegroundNotification.actions[0].actionIntent
        // The stop action's PendingIntent is handed straight to the service, as tapping it in the
        // notification would do.
        service!!.get().onStartCommand(shadowOf(stop).savedIntent, 0, ++startId)
        val before = tts.spokenTextList.size
        SpeechService.play(activity, text)
        deliver()
        // After a stop, play starts again from the first sentence.
        assertEquals("Первая фраза", tts.spokenTextList[before])
    }

    @Test
    fun pageChangeStopsSpeechAndPlayBeforeReadyFails() {
        startMain()
        deliver()
        binding.barAndContent.barButtonNext.performClick()
        // Read before deliver, because deliver would consume it; a page change sends STOP.
        val stop = shadowOf(context as android.app.Application).nextStartedService
        assertEquals(SpeechService.SpeechCommandCode.STOP, stop.getSerializableExtra("command"))
        deliver()
        // the engine is not ready yet
        binding.barAndContent.barButtonPlay.performClick()
        deliver()
        assertEquals(context.getString(R.string.txt_speech_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)
    }

    @Test
    fun serviceStopsWhenNoClientIsLeft() {
        startMain()
        deliver()
        val second = Robolectric.buildActivity(SpeechSettingsActivity::class.java).setup()
        deliver()
        second.pause().stop().destroy()
        deliver()
        // The settings screen closing leaves the main screen as a client, so the service keeps
        // running; it stops itself only once the last client is destroyed.
        assertFalse(shadowOf(service!!.get()).isStoppedBySelf)
        controller.pause().stop().destroy()
        deliver()
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    /**
     * A normal-quality, normal-latency voice that does not need the network and has no features.
     */
    private fun voice(name: String, locale: Locale) = Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet())

    @Test
    fun voiceChoice() {
        // Stores the given voice name, builds a fresh TextSpeech, completes its setup, and returns
        // the voice name that the setup saved back.
        val chosen = { stored: String? ->
            SpeechSettings(null, stored, 0.9f).save(context)
            var done = false
            TextSpeech(context, object : TextSpeech.TextSpeechDelegate {
                override fun onSetupFinished(success: Boolean) { done = true }
                override fun onSpeechFinished() {}
            })
            initEngine { done }
            SpeechSettings.load(context).voiceName
        }
        ShadowTextToSpeech.addVoice(voice("en-1", Locale.US))
        // The stored name matches no voice, so the setup falls back to the only voice, en-1.
        assertEquals("en-1", chosen("missing"))                 // else the first voice
        ShadowTextToSpeech.addVoice(voice("ru-1", ru))
        ShadowTextToSpeech.addVoice(voice("ru-2", ru))
        assertEquals("ru-2", chosen("ru-2"))                    // the stored one
        // Only the prefix is checked, because the test does not fix which Russian voice counts as
        // first.
        assertTrue(chosen("missing")!!.startsWith("ru-"))      // else the first Russian one
    }

    @Test
    fun speechSettingsScreen() {
        startMain()
        deliver()
        SpeechSettings("engine-a", "ru-1", 0.9f).save(context)
        choose(R.id.nav_speech_settings)
        val controller = started(activity, SpeechSettingsActivity::class.java)
        val screen = controller.get()
        val view = ActivitySpeechSettingsBinding.bind(root(screen))
        assertEquals("ru-1", view.textVoice.text.toString())
        assertEquals("engine-a", view.textEngine.text.toString())
        // A rate of 0.9 is shown as progress 90, that is, the rate times 100.
        assertEquals(90, view.speechRate.progress)
        deliver()

        // the lists come from the service's engine
        val rvm = RootViewModel.get(activity)
        // The voice and engine lists are set directly on the shared speech state that the dialogs
        // read from.
        rvm.speech.voices = listOf("ru-1", "ru-2")
        rvm.speech.engines = listOf("engine-a", "engine-b")
        screen.onVoiceSelect(view.textVoice)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals("ru-2", SpeechSettings.load(context).voiceName)
        // Changing the voice only updates the settings, while changing the engine, a few steps
        // below, restarts it.
        assertEquals(SpeechService.SpeechCommandCode.UPDATE_SETTINGS,
            shadowOf(context as android.app.Application).nextStartedService.getSerializableExtra("command"))
        screen.onEngineSelect(view.textEngine)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        assertEquals("engine-b", SpeechSettings.load(context).engineName)
        assertEquals(SpeechService.SpeechCommandCode.RESTART_ENGINE,
            shadowOf(context as android.app.Application).nextStartedService.getSerializableExtra("command"))

        view.speechRate.progress = 2
        screen.onStopTrackingTouch(view.speechRate)
        // Progress 2 is saved as 0.05 rather than 0.02, while progress 137 maps straight to 1.37.
        assertEquals(0.05f, SpeechSettings.load(context).speechRate, 0.0001f)
        view.speechRate.progress = 137
        screen.onStopTrackingTouch(view.speechRate)
        assertEquals(1.37f, SpeechSettings.load(context).speechRate, 0.0001f)
        deliver()

        // the test button plays the sample and stops it
        initEngine { rvm.speech.isSpeechEnabled }
        screen.onSpeechTest(view.buttonTest)
        deliver()
        // The sample is the first sentence of txt_feature_description_1.
        assertEquals(screen.getString(R.string.txt_feature_description_1).split(".")[0], tts.spokenTextList[0])
    }

    @Test
    fun playingSampleIsReplayedAfterTheNewSetup() {
        val rvm = startWithEngine()
        val screen = Robolectric.buildActivity(SpeechSettingsActivity::class.java).setup().get()
        val view = ActivitySpeechSettingsBinding.bind(root(screen))
        deliver()
        screen.onSpeechTest(view.buttonTest)
        deliver(thenIdle = false)
        // the screen hears that the sample started (the engine's own callbacks come first)
        val icon = { shadowOf(view.buttonTest.compoundDrawables[1]).createdFromResId }
        // Runs main-looper tasks one at a time until the stop icon shows, so the voice change
        // happens while the sample still counts as playing.
        while (icon() != R.drawable.ic_stop_blue) shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        rvm.speech.voices = listOf("ru-1", "ru-2")
        screen.onVoiceSelect(view.textVoice)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        deliver(thenIdle = false)
        val spoken = tts.spokenTextList.size
        // the new setup runs on the engine's thread; the screen then plays the sample again
        waitFor { shadowOf(context as android.app.Application).peekNextStartedService() != null }
        deliver()
        assertEquals(screen.getString(R.string.txt_feature_description_1).split(".")[0], tts.spokenTextList[spoken])
    }
}
