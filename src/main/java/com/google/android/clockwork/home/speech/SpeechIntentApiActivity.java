/*
 * Hosts SpeechRecognitionFragment and turns its SpeechRecognitionListener callbacks into an
 * activity result. A transcription finishes with RESULT_OK, EXTRA_RESULTS holding one string and a
 * single confidence of 1.0. onError and Back finish with the given code. The fragment is added
 * only on a fresh start, not on recreation.
 */
package com.google.android.clockwork.home.speech;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.google.android.clockwork.home.R;

import java.util.ArrayList;

public class SpeechIntentApiActivity extends Activity implements SpeechRecognitionListener {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.speech_intent_host);
        // A recreated activity gets its fragment back from the saved state.
        if (b != null) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SpeechRecognitionFragment fragment = new SpeechRecognitionFragment();
        ft.add(R.id.voice_container, fragment);
        ft.commit();
    }

    @Override
    public void onTranscriptionReceived(Bundle transcription) {
        Intent i;

        // Reusing the launching intent returns its extras together with the results.
        if (getIntent() == null) {
            i = new Intent();
        } else {
            i = getIntent();
        }

        ArrayList<String> results = new ArrayList<>();
        // One result string, from key "3", matches the one-entry confidence array below.
        results.add(transcription.getString("3"));

        i.putExtra(RecognizerIntent.EXTRA_RESULTS, results);
        i.putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[] {1.0f});

        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onError(int errorCode, boolean animate) {
        // The error code is used directly as the result code.
        setResult(errorCode);
        finish();
        if (animate) {
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with a fade-out.
        onError(Activity.RESULT_CANCELED, true);
    }
}
