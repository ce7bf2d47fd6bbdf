/*
 * Shows a RemoteInputFragment in the container view, passing it the launching intent's extras as
 * arguments, and finishes once the cue card reports it is done.
 */
package com.google.android.clockwork.home.notifications;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.google.android.clockwork.home.R;
import com.google.android.clockwork.home.cuecard.CueCardFragment;

/**
 * Activity that hosts the RemoteInputFragment.
 */
public class RemoteInputActivity extends Activity implements CueCardFragment.CueCardListener {

    /**
     * Assigned only on first creation, so it stays null when the activity is recreated from saved
     * state.
     */
    private RemoteInputFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_input);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        mFragment = new RemoteInputFragment();
        // The fragment's onResume reads "remote_inputs" and "pending_intent" from these extras.
        mFragment.setArguments(getIntent().getExtras());

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, mFragment);
        ft.commit();
    }

    @Override
    public void onCueCardFragmentDone() {
        finish();
    }
}
