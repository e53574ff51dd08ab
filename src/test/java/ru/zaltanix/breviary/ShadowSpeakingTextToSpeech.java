package ru.zaltanix.breviary;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Robolectric's engine never reports that it is speaking; a test sets whether the engine is in the
 * middle of its queue, as a real engine would report it.
 */
@Implements(TextToSpeech.class)
public class ShadowSpeakingTextToSpeech extends ShadowTextToSpeech {
    static boolean speaking;

    @Implementation
    protected boolean isSpeaking() {
        return speaking;
    }
}
