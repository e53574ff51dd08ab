/*
 * Lets the user choose a speech voice, engine and rate, and play a sample phrase with the chosen
 * settings. Each choice is saved through SpeechSettings and then sent to SpeechService, by restart
 * after an engine change or by update otherwise. SpeechService answers through EventBus events,
 * which arrive on the main thread only between onResume and onPause. Start and finish events
 * switch the test button between play and stop, and a setup-finished event reloads the settings
 * and can resume the sample. The voice and engine lists shown in the pickers come from TtsData
 * events and are kept in the shared SpeechModel.
 */
package ru.zaltanix.breviary

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.zaltanix.breviary.SpeechService.SpeechEvent
import ru.zaltanix.breviary.SpeechService.SpeechEventCode
import ru.zaltanix.breviary.SpeechService.TtsData
import ru.zaltanix.breviary.databinding.ActivitySpeechSettingsBinding
import ru.zaltanix.breviary.model.SpeechModel
import ru.zaltanix.breviary.model.SpeechSettings
import ru.zaltanix.breviary.util.HomeCompatActivity
import ru.zaltanix.breviary.util.IconUtil
import ru.zaltanix.breviary.viewmodel.RootViewModel
import kotlin.math.max
import kotlin.math.round

class SpeechSettingsActivity : HomeCompatActivity(), OnSeekBarChangeListener {

    private lateinit var binding: ActivitySpeechSettingsBinding
    private lateinit var speech: SpeechModel
    private lateinit var settings: SpeechSettings
    /**
     * Set in applySettings from isSpeaking, so a sample that was playing when a setting changed
     * plays again once SETUP_FINISHED arrives.
     */
    private var playOnSetupFinished = false
    /**
     * Follows the last start or finish event and decides whether the test button stops or starts
     * speech.
     */
    private var isSpeaking = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpeechSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        speech = RootViewModel.get(this).speech
        settings = SpeechSettings.load(this)
        binding.speechRate.setOnSeekBarChangeListener(this)
        // Stops any speech already running, so it agrees with isSpeaking, which starts as false.
        stopSpeech()
        updateUI()
    }

    public override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    public override fun onPause() {
        // Events arrive only while the screen is in the foreground, and leaving it stops the
        // sample, so the button shows play again without the missed finish event.
        EventBus.getDefault().unregister(this)
        stopSpeech()
        updateSpeechState(false)
        super.onPause()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onSpeechEvent(event: SpeechEvent) {
        when (event.code) {
            SpeechEventCode.SPEECH_STARTED -> updateSpeechState(true)
            SpeechEventCode.SPEECH_FINISHED -> updateSpeechState(false)
            SpeechEventCode.SPEECH_FAILED -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.txt_error)
                        .setMessage(R.string.txt_speech_error)
                        .setNegativeButton(R.string.txt_close, null)
                        .setIcon(R.drawable.ic_error)
                        .show()
            }
            SpeechEventCode.SETUP_FINISHED -> {
                // Reads the stored settings again once setup is done, so the labels and rate bar
                // show what was saved.
                settings = SpeechSettings.load(this)
                updateUI()
                if (playOnSetupFinished) {
                    startSpeech()
                    // Cleared after replaying, so later setups do not start the sample on their
                    // own.
                    playOnSetupFinished = false
                }
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onVoicesList(ttsData: TtsData) {
        val voices = ttsData.voices
        // A null list leaves the earlier list in place instead of clearing it.
        if (voices != null)
            speech.voices = voices
        val engines = ttsData.engines
        if (engines != null)
            speech.engines = engines
    }



    private fun updateUI() {
        binding.textVoice.text = settings.voiceName
        binding.textEngine.text = settings.engineName
        // Rate is shown as a percentage, so a rate of 1.0 puts the bar at 100 and 0.75 at 75.
        binding.speechRate.progress = round(settings.speechRate * 100f).toInt()
    }

    fun onVoiceSelect(view: View) {
        AlertDialog.Builder(this)
                .setTitle(R.string.txt_choose_voice)
                .setItems(speech.voices.toTypedArray()) { di, which ->
                    try {
                        di.dismiss()
                        selectVoice(which)
                    } catch (e: Exception) {}
                }
                .setNegativeButton(R.string.txt_cancel, null)
                .show()
    }

    fun onEngineSelect(view: View) {
        AlertDialog.Builder(this)
                .setTitle(R.string.txt_choose_engine)
                .setItems(speech.engines.toTypedArray()) { di, which ->
                    try {
                        di.dismiss()
                        selectEngine(which)
                    } catch (e: Exception) {}
                }
                .setNegativeButton(R.string.txt_cancel, null)
                .show()
    }

    private fun selectVoice(voiceId: Int) {
        var voiceId = voiceId
        // An index past the end falls back to the first voice; with three voices, index 5 picks
        // index 0.
        if (voiceId >= speech.voices.size)
            voiceId = 0
        settings.voiceName = speech.voices[voiceId]
        applySettings(false)
        updateUI()
    }

    private fun selectEngine(engineId: Int) {
        var engineId = engineId
        if (engineId >= speech.engines.size)
            engineId = 0
        settings.engineName = speech.engines[engineId]
        // Only an engine change restarts the service; voice and rate changes go through update.
        applySettings(true)
        updateUI()
    }

    private fun applySettings(restart: Boolean) {
        settings.save(this)
        // Records whether a sample was playing, for the SETUP_FINISHED handler to act on.
        playOnSetupFinished = isSpeaking
        if (restart)
            SpeechService.restart(this)
        else
            SpeechService.update(this)
    }

    /**
     * The same button stops the sample while speaking and starts it otherwise.
     */
    fun onSpeechTest(view: View) {
        if (isSpeaking)
            stopSpeech()
        else
            startSpeech()
    }

    private fun startSpeech() {
        val description = resources.getString(R.string.txt_feature_description_1)
        SpeechService.play(this, description)
    }

    private fun stopSpeech() {
        SpeechService.stop(this)
    }

    private fun updateSpeechState(isSpeaking: Boolean) {
        this.isSpeaking = isSpeaking
        // The icon shows stop while speech runs and play when it does not.
        val res = if (this.isSpeaking) R.drawable.ic_stop_blue else R.drawable.ic_play_blue
        binding.buttonTest.setCompoundDrawablesWithIntrinsicBounds(null, IconUtil.vectorDrawable(this, res), null, null)
    }

    /**
     * Moving the bar changes nothing; the rate is applied only when the user lets go.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Progress maps to rate at one hundredth per step with a floor of 5: progress 3 gives 0.05
        // and progress 120 gives 1.2.
        settings.speechRate = 0.01f * max(5, seekBar.progress)
        applySettings(false)
    }

}
