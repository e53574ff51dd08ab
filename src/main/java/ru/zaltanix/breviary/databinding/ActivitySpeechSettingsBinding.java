/*
 * Binds the speech settings layout's test button, rate seek bar, and the engine and voice text
 * views to typed fields. inflate builds activity_speech_settings and passes the tree to bind. bind
 * checks the four ids in order and either returns a fully filled binding or throws, naming the
 * first absent view. The root must be a LinearLayout.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

/**
 * Holds the views of activity_speech_settings.
 */
public final class ActivitySpeechSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonTest;

  /**
   * A SeekBar, so the speech rate is held as the bar's integer progress; how that maps to a rate
   * is decided by whatever reads it.
   */
  @NonNull
  public final SeekBar speechRate;

  @NonNull
  public final TextView textEngine;

  @NonNull
  public final TextView textVoice;

  private ActivitySpeechSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button buttonTest, @NonNull SeekBar speechRate, @NonNull TextView textEngine, @NonNull TextView textVoice) {
    this.rootView = rootView;
    this.buttonTest = buttonTest;
    this.speechRate = speechRate;
    this.textEngine = textEngine;
    this.textVoice = textVoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpeechSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpeechSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and attached by addView only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_speech_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpeechSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order, and each one sets id before it runs, so the error names the
    // first view the layout lacks.
    missingId: {
      id = R.id.button_test;
      Button buttonTest = rootView.findViewById(id);
      if (buttonTest == null) {
        break missingId;
      }

      id = R.id.speech_rate;
      SeekBar speechRate = rootView.findViewById(id);
      if (speechRate == null) {
        break missingId;
      }

      id = R.id.text_engine;
      TextView textEngine = rootView.findViewById(id);
      if (textEngine == null) {
        break missingId;
      }

      id = R.id.text_voice;
      TextView textVoice = rootView.findViewById(id);
      if (textVoice == null) {
        break missingId;
      }

      return new ActivitySpeechSettingsBinding((LinearLayout) rootView, buttonTest, speechRate, textEngine, textVoice);
    }
    // The numeric id is turned into its resource name so the exception text shows which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
