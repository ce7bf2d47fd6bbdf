package com.google.android.clockwork.home.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.google.android.clockwork.client.Clockwork;
import com.google.android.clockwork.data.RpcUtil;
import com.google.android.clockwork.home.BluetoothModeObserver;
import com.google.android.clockwork.home.HomeApplication;
import com.google.android.clockwork.home.btle.BtleService;
import com.google.android.clockwork.home.btle.SearchResponseSetter;
import com.google.android.clockwork.home.btle.VoiceSearchHandler;
import com.google.android.clockwork.home.speech.audio.IosMicReader;
import com.google.android.clockwork.home.speech.audio.MicReader;
import com.google.android.clockwork.node.AppKey;
import com.google.android.clockwork.node.RpcReceiver;
import com.google.android.clockwork.node.RpcTransport;

/**
 * Recognition service that reads the microphone through a mic reader (an iOS mic reader when
 * paired to Gsa) and relays the recognition results received over RPC to the listener.
 */
public class GoogleRecognitionService extends RecognitionService
    implements SearchResponseSetter, RpcReceiver {

  private static final String TAG = "ClockworkHome";

  private RecognitionService.Callback mListener;
  private BtleService mBtleService;
  private VoiceSearchHandler mVoiceSearchHandler;

  private MicReader mMicReader;
  private boolean mVoiceSearch;
  private RpcTransport mRpcTransport;

  boolean mBound = false;

  @Override
  public void onCreate() {
    super.onCreate();
    mRpcTransport = HomeApplication.getRpcTransport();
    mRpcTransport.addRpcReceiver(this);

    if (BluetoothModeObserver.isPairedToGsa()) {
      Intent intent = new Intent(this, BtleService.class);
      mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
  }

  @Override
  public void onDestroy() {
    // This undoes the registration made in onCreate, so no RPC is delivered to this service after
    // it is destroyed.
    mRpcTransport.removeRpcReceiver(this);
    // A session still running stops capturing audio with the service.
    if (mMicReader != null) {
      mMicReader.cancel();
      mMicReader = null;
    }

    // mBound is set when the bind in onCreate succeeds, connected yet or not.
    if (mBound) {
      unbindService(mConnection);
      mBound = false;
    }
    super.onDestroy();
  }

  @Override
  protected void onCancel(RecognitionService.Callback listener) {
    // Clearing the reader lets the next onStartListening proceed without a busy error.
    if (mMicReader != null) {
      mMicReader.cancel();
      mMicReader = null;
    }
  }

  @Override
  protected void onStartListening(Intent recognizerIntent, RecognitionService.Callback listener) {
    Log.i(TAG, "STARTING ONSTARTLISTENING");
    mVoiceSearch = recognizerIntent.getBooleanExtra(
        "com.android.clockwork.speech.extras.IS_VOICE_SEARCH", false);
    // A reader that is not FINISHED means a session is still active; the new caller gets
    // ERROR_RECOGNIZER_BUSY, while the running session and its listener are kept.
    if (mMicReader != null && mMicReader.getStatus() != AsyncTask.Status.FINISHED) {
      try {
        // Report busy while a previous startListening request is still in progress.
        listener.error(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
      } catch (RemoteException e) {
        Log.w(TAG, "error callback failed", e);
      }
      Log.i(TAG, "concurrent startListening received - ignoring this call");
      return;
    }

    // Based on the connection mode, create corresponding mic readers.
    if (!BluetoothModeObserver.isPairedToGsa()) {
      // mListener is replaced only when a new reader starts, so RPC results go to the caller of
      // the most recently accepted start.
      mListener = listener;
      mMicReader = new MicReader(listener,
          Clockwork.getInstance().getClient(/*context=*/this), mVoiceSearch);
      mMicReader.execute();
    } else {
      // mBtleService is assigned in onServiceConnected, after the bind made in onCreate has
      // connected; until then, or without that bind, there is no handler.
      mVoiceSearchHandler = mBtleService != null ? mBtleService.getVoiceSearchHandler() : null;
      if (mVoiceSearchHandler != null) {
        mVoiceSearchHandler.setSearchResponseSetter(this);
        mListener = listener;
        mMicReader =
            new IosMicReader(listener, Clockwork.getInstance().getClient(/* context= */ this),
                mVoiceSearch, mVoiceSearchHandler);
        mMicReader.execute();
      } else {
        // Without a handler no reader starts; the caller hears that the phone is not reachable.
        Log.w(TAG, "voice search handler was null");
        try {
          listener.error(101);
        } catch (RemoteException e) {
          Log.w(TAG, "error callback failed", e);
        }
      }
    }
  }

  @Override
  protected void onStopListening(RecognitionService.Callback listener) {
    if (mMicReader != null) {
      mMicReader.stopListening();
    }
  }

  @Override
  public void onRpcReceived(int requestId, AppKey appKey, byte[] payload) {
    // Before the first session there is no one to relay to.
    if (mListener == null) {
      return;
    }
    Bundle bundle = RpcUtil.toBundle(payload);
    // The int under "1" selects how the payload is relayed; unknown values are only logged.
    int interactType = bundle.getInt("1");
    switch (interactType) {
      case 5:
        try {
          // Only the whitelisted fields are forwarded, as partial results.
          mListener.partialResults(getWhiteListExtra(bundle));
        } catch (RemoteException e) {
          Log.w(TAG, "results callback failed", e);
        }
        break;
      case 6:
        try {
          Bundle whiteListBundle = getWhiteListExtra(bundle);
          // In voice search mode the recognition results are delivered as partial results.
          if (mVoiceSearch) {
            mListener.partialResults(whiteListBundle);
          } else {
            mListener.results(whiteListBundle);
          }
        } catch (RemoteException e) {
          Log.w(TAG, "results callback failed", e);
        }
        break;
      case 7:
        HomeApplication.getVoiceLatencySessionBuilder()
            .addEvent(7);
        // Only the byte array under "6" is forwarded; the other fields of the payload are dropped.
        Bundle newBundle = new Bundle();
        newBundle.putByteArray(
            "6",
            bundle.getByteArray("6"));
        try {
          mListener.results(newBundle);
        } catch (RemoteException e) {
          Log.w(TAG, "results callback failed", e);
        }
        break;
      case 8:
        // The reader is cleared before the error is reported, so the next onStartListening is not
        // rejected as busy.
        if (mMicReader != null) {
          mMicReader.cancel();
          mMicReader = null;
        }
        int error = bundle.getInt("5");
        try {
          mListener.error(error);
        } catch (RemoteException e) {
          Log.w(TAG, "results callback failed", e);
        }
        break;
      default:
        Log.w(TAG, "Unknown rpc type: " + interactType);
        break;
    }
  }

  /**
   * Extract bundle values in the white list.
   *
   * @param bundle the original bundle sent from the phone.
   * @return the bundle with extracted fields from the original bundle.
   */
  private Bundle getWhiteListExtra(Bundle bundle) {
    // Only these four keys are copied; a key missing from the payload is copied with a null value.
    Bundle whiteListBundle = new Bundle();
    whiteListBundle.putString("3",
        bundle.getString("3"));
    whiteListBundle.putString("4",
        bundle.getString("4"));
    whiteListBundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
        bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
    whiteListBundle.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES,
        bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES));
    return whiteListBundle;
  }

  @Override
  public void setRecognitionPartialResponse(String queryAsFormattedUnicodeString) {
    Bundle bundle = new Bundle();
    bundle.putString("3", queryAsFormattedUnicodeString);
    // Set unstable portion of the string to an empty string, since we consider the entire string
    // stable by default.
    bundle.putString("4", "");
    try {
      mListener.partialResults(bundle);
    } catch (RemoteException e) {
      Log.w(TAG, "results callback failed", e);
    }
  }

  @Override
  public void setRecognitionFullResponse(byte[] searchResponseByteArray) {
    Bundle bundle = new Bundle();
    // The full response is delivered as final results under "6", the same key the RPC path uses.
    bundle.putByteArray("6", searchResponseByteArray);
    try {
      mListener.results(bundle);
    } catch (RemoteException e) {
      Log.w(TAG, "results callback failed", e);
    }
  }

  private ServiceConnection mConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      BtleService.LocalBinder binder = (BtleService.LocalBinder) service;
      mBtleService = binder.getService();
      mBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // The binding stays until onDestroy unbinds it; the service reconnects when it restarts.
    }
  };

}
