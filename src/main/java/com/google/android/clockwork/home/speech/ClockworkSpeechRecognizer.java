package com.google.android.clockwork.home.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

/**
 * Base class for something that hands out recognition events.
 */
abstract class ClockworkSpeechRecognizer {

  /**
   * Factory method for creating a SpeechRecognizer for an arbitrary component.
   */
  public static ClockworkSpeechRecognizer createSpeechRecognizer(Context context,
      ComponentName serviceComponent) {
    // Every instance from this factory wraps a platform SpeechRecognizer; FakeSpeechRecognizer is
    // the other subclass and is constructed directly.
    return new ClockworkSpeechRecognizerAdapter(
        SpeechRecognizer.createSpeechRecognizer(context, serviceComponent));
  }

  /** @see android.speech.SpeechRecognizer#setRecognitionListener(RecognitionListener)  */
  public abstract void setRecognitionListener(RecognitionListener listener);

  /** @see android.speech.SpeechRecognizer#startListening(Intent) */
  public abstract void startListening(Intent recognizerIntent);

  /** @see android.speech.SpeechRecognizer#cancel() */
  public abstract void cancel();

  /** @see android.speech.SpeechRecognizer#destroy() */
  public abstract void destroy();

  /**
   * A simple passthrough adapter that exports a delegate {@link SpeechRecognizer} as a concrete
   * version of the abstract {@link ClockworkSpeechRecognizer} interface.
   */
  private static class ClockworkSpeechRecognizerAdapter extends ClockworkSpeechRecognizer {

    /**
     * Every call is forwarded unchanged, so any thread or lifecycle rules of the platform
     * recognizer apply to this adapter as well.
     */
    private final SpeechRecognizer target;

    public ClockworkSpeechRecognizerAdapter(SpeechRecognizer target) {
      this.target = target;
    }

    @Override
    public void setRecognitionListener(RecognitionListener listener) {
      target.setRecognitionListener(listener);
    }

    @Override
    public void startListening(Intent recognizerIntent) {
      target.startListening(recognizerIntent);
    }

    @Override
    public void cancel() {
      target.cancel();
    }

    @Override
    public void destroy() {
      target.destroy();
    }
  }
}
