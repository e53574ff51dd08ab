/*
 * Carries the chosen speech engine, voice and rate, and persists them in the default shared
 * preferences. load builds an instance from stored values and save writes one back. The rate is
 * stored as a whole percentage, so a round trip keeps only two decimal places. Equality and
 * hashing use all three fields.
 */
package ru.zaltanix.breviary.model

import android.content.Context
import android.preference.PreferenceManager

class SpeechSettings(var engineName: String?, var voiceName: String?, var speechRate: Float) {

    companion object {
        private
        const val speechRateKey = "speechRate"
        private
        const val voiceNameKey = "voiceName"
        private
        const val engineNameKey = "engineName"

        fun load(ctx: Context): SpeechSettings {
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
            // The stored percent defaults to 90 and is raised to at least 5, so the rate is 0.9
            // when unset and never below 0.05.
            val speechRate =
                Math.max(5, prefs.getInt(speechRateKey, 90)) * 0.01f
            val voiceName = prefs.getString(voiceNameKey, null)
            val engineName = prefs.getString(engineNameKey, null)
            return SpeechSettings(engineName, voiceName, speechRate)
        }
    }

    fun save(ctx: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = prefs.edit()
        // Rounds to the nearest percent: a rate of 1.234 is stored as 123, which load turns back
        // into 1.23.
        val speechRateAsInt = Math.rint((100 * speechRate).toDouble()).toInt()
        editor.putInt(speechRateKey, speechRateAsInt)
        editor.putString(voiceNameKey, voiceName)
        editor.putString(engineNameKey, engineName)
        editor.apply()
    }

    override fun hashCode(): Int {
        return ("" + voiceName + speechRate + engineName).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (javaClass != other.javaClass) {
            return false
        }
        val otherSpeech = other as SpeechSettings
        return !(otherSpeech.voiceName != voiceName || otherSpeech.speechRate != speechRate || otherSpeech.engineName != engineName)
    }
}
