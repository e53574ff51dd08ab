/*
 * Reads text aloud in Russian through Android TextToSpeech. The engine is created with the engine
 * name from SpeechSettings, and its init callback starts setupTTS. That runs on a background
 * thread, sets language, rate and voice, saves any setting it fills in, then calls
 * delegate.onSetupFinished. startSpeech splits text into sentences and queues each one as an
 * utterance whose id is its index. Completion callbacks move speechIndex forward, so pauseSpeech
 * can later resume from the first unfinished sentence. Most public methods do nothing or return
 * null or false until isInitialized is true.
 */
package ru.zaltanix.breviary.util

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import ru.zaltanix.breviary.model.SpeechSettings
import java.util.Locale

class TextSpeech(private val context: Context, private val delegate: TextSpeechDelegate) {
	interface TextSpeechDelegate {
		fun onSetupFinished(success: Boolean)
		fun onSpeechFinished()
	}

	companion object {
		private val ruLocale = Locale("ru", "RU")
		private val ruLocaleAlt = Locale("rus", "RUS")
	}

	private var tts: TextToSpeech? = null
	private var settings = SpeechSettings.load(context)
	/**
	 * Set by the engine's init callback; isInitialized also needs tts non-null, which stays false
	 * if the engine reported an error.
	 */
	private var ttsInitDone = false
	/**
	 * Index of the next sentence not yet reported as completed.
	 */
	private var speechIndex = 0
	/**
	 * Index of the last queued sentence; its completion means the whole text is finished.
	 */
	private var lastIndex = 0
	private var pausedIndex = 0
	private var speechData: List<String>? = null
	/**
	 * Kept so startSpeech can tell whether it is asked to resume the same text.
	 */
	private var speechText: String? = null

	var isSetupFinished = false
		private set

	init {
		tts = TextToSpeech(context, { status ->
			ttsInitDone = true
			if (status != TextToSpeech.ERROR) {
				tts?.setOnUtteranceCompletedListener { onSpeechCompleted(it) }
			} else {
				// Dropping the engine keeps isInitialized false for the rest of this object's
				// life.
				tts = null
			}
			setupTTS()
		}, settings.engineName)
	}

	fun isInitialized(): Boolean {
		return tts != null && ttsInitDone
	}

	fun isSpeaking(): Boolean {
		if (isInitialized()) {
			if (tts!!.isSpeaking) return true
		}
		return false
	}

	fun isReadyToSpeak(): Boolean {
		if (isInitialized()) {
			val result = tts!!.isLanguageAvailable(ruLocale)
			// Negative results mean the language is missing or unsupported; zero and above mean it
			// is available.
			if (result >= 0) return true
		}
		return false
	}

	@Suppress("DEPRECATION")
	fun getVoices(): List<String>? {
		// Lists only the names of voices that pass isRuVoice; null before init, below Lollipop, or
		// when the voice query throws.
		return if (isInitialized() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getTtsVoicesSafe()?.mapNotNull {
			if (isRuVoice(it)) it.name else null
		} else null
	}

	@Suppress("DEPRECATION")
	fun getEngines(): List<String>? {
		return if (isInitialized()) getTtsEnginesSafe() else null
	}

	private fun getTtsVoicesSafe(): Set<Voice>? {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null
		return try {
			tts?.voices
		} catch (e: Exception) {
			null
		}
	}

	@Suppress("DEPRECATION")
	private fun getTtsEnginesSafe(): List<String>? {
		return try {
			tts?.engines?.map { it.name }
		} catch (e: Exception) {
			null
		}
	}

	fun onDestroy() {
		stopSpeech()
		tts?.shutdown()
		tts = null
	}

	@Suppress("DEPRECATION")
	fun startSpeech(newText: String) {
		if (!isInitialized()) return
		// Resumes only for identical text with pausedIndex still in range: for "A. B! C", after
		// "A" completes and a pause, the same call queues " B" and " C" again.
		if (speechData != null && pausedIndex < speechData!!.size && speechText == newText) {
			speechIndex = pausedIndex
		} else {
			speechIndex = 0
			pausedIndex = 0
			speechText = newText
			// For example, "Hi...\nBye" splits into "Hi", three blanks and "Bye"; the blanks are
			// dropped, leaving two sentences.
			speechData = newText.split(".", "?", "!", "\n").filter { it.trim().isNotEmpty() }
			if (speechData!!.isEmpty()) return
		}
		val params: HashMap<String, String> = hashMapOf()
		// queue all remaining sentences; speechIndex is advanced by completion callbacks
		var index = speechIndex
		while (index < speechData!!.size) {
			val data = speechData!![index].trim()
			val key = index.toString()
			// The id is the sentence index as text; onSpeechCompleted parses it back into a
			// number.
			params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = key
			tts?.speak(data, TextToSpeech.QUEUE_ADD, params)
			lastIndex = index
			index++
		}
	}

	fun stopSpeech() {
		if (!isInitialized()) return
		speechText = null
		speechData = null
		tts?.stop()
		speechIndex = 0
		// Clearing the pause position means the next start begins from the first sentence.
		pausedIndex = speechIndex
	}

	fun pauseSpeech() {
		if (!isInitialized()) return
		// A sentence cut off mid-way has not completed, so a resume restarts it from its
		// beginning.
		pausedIndex = speechIndex
		tts?.stop()
	}

	fun reloadSettings() {
		val new = SpeechSettings.load(context)
		if (new == settings) return // no reinit
		settings = new
		stopSpeech()
		setupTTS()
	}

	@Suppress("DEPRECATION")
	private fun onSpeechCompleted(strUtteranceId: String) {
		// An id that does not parse becomes -1, which never equals lastIndex, so speechIndex falls
		// back to 0.
		val completedId = strUtteranceId.toIntOrNull() ?: -1
		// Count only sentences completed
		if (completedId != lastIndex) {
			speechIndex = completedId + 1
			// NOT Android 5.x
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// use hack
				if (tts?.isSpeaking != true) {
					// Below Lollipop the end of the text is reported once the engine is no longer
					// speaking.
					delegate.onSpeechFinished()
				}
			}
		} else {
			delegate.onSpeechFinished()
		}
	}

	private fun setupTTS() {
		if (!isInitialized()) return

		isSetupFinished = false
		// Each setting is applied in its own try, so a failure in one step does not skip the rest.
		Thread {
			tts?.also {
				try {
					it.setLanguage(ruLocale)
				} catch (_: Exception) {
				}
				try {
					it.setSpeechRate(settings.speechRate)
				} catch (_: Exception) {
				}

				if (settings.engineName == null) {
					try {
						// An unset engine name is replaced with the device default and saved.
						settings.engineName = it.defaultEngine
						settings.save(context)
					} catch (_: Exception) {
					}
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						val voice = getTTSVoice(settings.voiceName)
						if (settings.voiceName != voice?.name) {
							// Stores the voice actually chosen, e.g. a Russian fallback when the
							// saved voice is absent on this device.
							settings.voiceName = voice?.name // update user settings
							settings.save(context)
						}
						if (voice != null && voice.name != it.voice?.name) {
							it.setVoice(voice)
						}
					} catch (_: Exception) {
					}
				}
			}
			isSetupFinished = true
			// Reports success whenever the engine still exists, even if some settings steps threw.
			delegate.onSetupFinished(tts != null)
		}.start()
	}

	/**
	 * Picks a voice in this order: the named voice, the first Russian voice, the first voice in
	 * the set, then the engine default.
	 */
	private fun getTTSVoice(name: String?): Voice? {
		if (tts == null) return null // not initialized
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null // Android 5.x only
		if (name == null || name.isEmpty()) return tts?.defaultVoice

		val voices = getTtsVoicesSafe()
				?: return tts?.defaultVoice // fall back to default voice
		val voiceFound = voices.firstOrNull { it.name == name }
		if (voiceFound == null) {
			// user-selected voice is not exist on current device
			val voiceRu = voices.firstOrNull { isRuVoice(it) }
			if (voiceRu == null) {
				// russian voice is not exist
				return if (voices.isNotEmpty()) {
					// obtain first available voice for device
					voices.first()
				} else{
					// obtain default voice for device
					tts?.defaultVoice
				}
			} else {
				// russian voice is found
				return voiceRu
			}
		} else {
			// user-selected voice is found
			return voiceFound
		}
	}

	private fun isRuVoice(voice: Voice): Boolean {
		// Below Lollipop every voice counts; otherwise the voice's language must match that of
		// either Russian locale.
		return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) true else
			voice.locale.language == ruLocale.language ||
					voice.locale.language == ruLocaleAlt.language
	}
}
