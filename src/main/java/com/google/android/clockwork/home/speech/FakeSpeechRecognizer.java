package com.google.android.clockwork.home.speech;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import com.google.wireless.clockwork.Search;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of ClockworkSpeechRecognizer that allows for debug voice input to be faked.
 */
public class FakeSpeechRecognizer extends ClockworkSpeechRecognizer {
    private static final String TAG = "FakeRecognitionService";

    // If no speech is received, send ERROR_SPEECH_TIMEOUT after this many millis.
    private static final int NO_INPUT_TIMEOUT_MILLIS = 3000;
    // After input received, assume the main partial recognition result is stable if no new input
    // is received for this many millis.
    private static final int STABILIZE_INPUT_DELAY_MILLIS = 250;

    // After no input received for a while, send finalResults.
    private TimerTask mSpeechTimeout;

    private TimerTask mStabilizeInput;

    private final Timer mTimer = new Timer();

    /**
     * Rule: mStableTextLength + mPendingTextLength always equals this buffer's length; appends
     * grow only the pending part and stabilizing moves all of it into the stable part.
     */
    private StringBuffer mInputText = new StringBuffer();

    // Length of 'stable' prefix of mInputText.
    private int mStableTextLength = 0;

    // Length of characters past the 'stable' prefix. That is, the part of mInputText that is
    // after mStableTextLength. Only this part changes across partial results.
    private int mPendingTextLength = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LISTENING = 1;
    private static final int STATE_SPEAKING = 2;

    private int mState = STATE_IDLE;

    private RecognitionListener mListener;

    private Fragment mFragment;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mVoiceSearch;
  private View mContentView;

  public FakeSpeechRecognizer(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void startListening(Intent recognizerIntent) {
        // The content view is hooked up only once, on the first start while the fragment is
        // attached; until then no key input is captured.
        if (mContentView == null && mFragment.isAdded()) {
            mContentView = mFragment.getActivity().findViewById(android.R.id.content);
            // ContentView needs to be focusable and focused to receive the key events.
            mContentView.setFocusable(true);
            mContentView.setFocusableInTouchMode(true);
            if (!mContentView.requestFocus()) {
                Log.w(TAG, "Could not focus contentView!");
            }
            mContentView.setOnKeyListener(keyListener);
        }
        mVoiceSearch =
                recognizerIntent.getBooleanExtra(
                        "com.android.clockwork.speech.extras.IS_VOICE_SEARCH", false);
        // Each start discards text from the previous session; restartTimeout replaces any pending
        // no-input timeout.
        clearInput();
        Log.d(TAG, "state = STATE_LISTENING");
        mState = STATE_LISTENING;
        restartTimeout();
    }

    @Override
    public void setRecognitionListener(RecognitionListener listener) {
        this.mListener = listener;
    }

  private Bundle createResultsBundle() {
        Bundle r = new Bundle();

        // Don't bother storing RESULTS_RECOGNITION and CONFIDENCE_SCORES because we don't use
        // them.
      /*
       prefix of recognized text that is guaranteed not to change (i.e. it is a 'stable' result)
       */
        String stablePartialTranscript = mInputText.substring(0, mStableTextLength);
        r.putString("3", stablePartialTranscript);

      // For example, "hello" with 3 stable and 2 pending characters gives "hel" under "3" and "lo"
      // under "4".
      String unstablePartialTranscript =
          mInputText.substring(mStableTextLength, mStableTextLength + mPendingTextLength);
        r.putString("4", unstablePartialTranscript);

      Log.d(TAG, "results: " + r);
        return r;
    }

    private void sendPartialResults() {
        Log.d(TAG, "sendPartialResults()");
        mListener.onPartialResults(createResultsBundle());
    }

    private void sendResults() {
        Log.d(TAG, "sendResults()");
        Bundle results = createResultsBundle();
        if (mVoiceSearch) {
          Log.w(TAG, "Responding to voice search with fake results!");
          Search.ClockworkSearchResponse response = new Search.ClockworkSearchResponse();
          // In voice-search mode the final bundle also carries a default-constructed
          // ClockworkSearchResponse, serialized under "6".
          results.putByteArray("6",
              response.toByteArray());
        }
        mListener.onResults(results);
    }

    private void clearInput() {
        mInputText.setLength(0);
        mStableTextLength = 0;
        mPendingTextLength = 0;
    }

    private void restartTimeout() {
        Log.d(TAG, "schedule SpeechTimeout in " + NO_INPUT_TIMEOUT_MILLIS + " millis");
        cancelInputTimeout();
        mSpeechTimeout = new SpeechTimeout();
        mTimer.schedule(mSpeechTimeout, NO_INPUT_TIMEOUT_MILLIS);
    }

    private void cancelInputTimeout() {
        if (mSpeechTimeout != null) {
            mSpeechTimeout.cancel();
        }
    }

    private void scheduleStabilize() {
        Log.d(TAG, "schedule StabilizeInput in " + STABILIZE_INPUT_DELAY_MILLIS + " millis");
        cancelStabilize();
        mStabilizeInput = new StabilizeInput();
        mTimer.schedule(mStabilizeInput, STABILIZE_INPUT_DELAY_MILLIS);
    }

    private void cancelStabilize() {
        if (mStabilizeInput != null) {
            mStabilizeInput.cancel();
        }
    }

    @Override
    public void cancel() {
        Log.d(TAG, "cancel()");
        // Both timers stop but the typed text remains; with the state IDLE, the key listener
        // ignores further keys.
        mState = STATE_IDLE;
        cancelStabilize();
        cancelInputTimeout();
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy()");
        cancel();
        mFragment = null;
        // A cancelled Timer cannot schedule new tasks, so this recognizer cannot be restarted
        // after destroy().
        mTimer.cancel();
    }

    private class SpeechTimeout extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run on the Timer's background thread; posting to the main-looper Handler
            // puts the state change and listener calls on the main thread, where key events also
            // arrive.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "SpeechTimeout fired");
                    if (mState == STATE_SPEAKING) {
                        mListener.onEndOfSpeech();
                        // All typed text becomes stable and nothing stays pending, so both bundles
                        // carry the whole input under "3" and an empty string under "4".
                        mStableTextLength = mInputText.length();
                        mPendingTextLength = 0;
                        sendPartialResults();
                        sendResults();
                    } else if (mState == STATE_LISTENING) {
                        mListener.onError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
                    }
                    Log.d(TAG, "state = STATE_IDLE");
                    mState = STATE_IDLE;
                }
            });
        }
    }

    private class StabilizeInput extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "StabilizeInput fired");
            // The check, the length updates and the listener call run on the main thread, where
            // key events append to the text.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mState == STATE_SPEAKING) {
                      // No new input recently. So, we assume everything we have so far is
                      // 'completed and stabilized', and push all our 'pending' characters onto
                      // the 'stable' text.
                      mStableTextLength = mInputText.length();
                        mPendingTextLength = 0;
                        sendPartialResults();
                    }
                }
            });
        }
    }

    // TODO: Handle non unicode key events
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Don't receive key events until listening is requested.
          if (mState == STATE_IDLE) {
            // Returning false lets the key event reach other handlers while not listening.
            return false;
          }

          // Only key down events are handled, so each key press yields one character.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A key code point could possibly represent multiple java chars (this is the
                // case for "supplementary characters", i.e. ones outside he basic multilingual
                // plane, e.g. Emoji).
            int codePoint = event.getUnicodeChar();
            // The COMBINING_ACCENT bit marks a dead key; masking it off gives the accent's own
            // code point, used here only for the log line.
            if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                  // Combining accents are stripped off for logging and not handled.
                  codePoint = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
                  Log.d(TAG, "Skipping combining accent: '"
                      + String.valueOf(Character.toChars(codePoint)));
                  return false;
              }

              // Supplementary characters are skipped and not handled.
              if (Character.isSupplementaryCodePoint(codePoint)) {
                  Log.d(TAG, "Skipping supplementary codePoint: " + codePoint);
                  return false;
              }

              // Supplementary code points were rejected above, so toChars yields exactly one char
              // here.
              char c = Character.toChars(codePoint)[0];

                // First key event received after listening indicated with the onBeginningOfSpeech
                // call.
                if (mState == STATE_LISTENING) {
                    mState = STATE_SPEAKING;
                    mListener.onBeginningOfSpeech();
                }

                // A control key still counts as input: it can begin speech, resends partial
                // results and restarts both timers, but adds no text.
                if (!Character.isISOControl(c)) {
                    mInputText.append(c);
                    mPendingTextLength++;
                }

                // TODO: Should only send partial results if listener asked for them.
                sendPartialResults();
                // Each key press pushes back both deadlines, so final results arrive 3000 ms after
                // the last key, and text stabilizes 250 ms after it.
                scheduleStabilize();
                restartTimeout();
                return true;
            }
            // Event not handled.
          return false;
        }
    };
}
