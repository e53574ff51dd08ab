/*
 * Holds text-to-speech state for observers: lists of voices and engines plus two flags whose
 * setters fire onStateChanged only when the value really changes.
 */
package ru.zaltanix.breviary.model

class SpeechModel {
    /**
     * Replacing voices or engines does not notify onStateChanged.
     */
    var voices: List<String> = emptyList()
    var engines: List<String> = emptyList()
    var isSpeechEnabled : Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onStateChanged?.invoke()
            }
        }
    var isSpeaking : Boolean = false
        set(value) {
            if (field != value) {
                field = value
                onStateChanged?.invoke()
            }
        }
    var onStateChanged : (() -> Unit)?=null
}
