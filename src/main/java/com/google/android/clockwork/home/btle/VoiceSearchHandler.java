package com.google.android.clockwork.home.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Bytes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This is the Class that interfaces the communication between this device and the Android phones
 * that are used for voice search.
 *
 */
public class VoiceSearchHandler {

  private static final UUID COMMAND_OUT_CHARACTERISTIC
      = UUID.fromString("00000000-0000-0000-0000-000000001004");

  private static final UUID AUDIO_OUT_CHARACTERISTIC
      = UUID.fromString("00000000-0000-0000-0000-000000001000");


  private static final UUID RECOGNITION_TEXT_NOTIFICATION_CHARACTERISTIC
      = UUID.fromString("00000000-0000-0000-0000-000000001005");

  private static final UUID RECOGNITION_TEXT_READ_CHARACTERISTIC
      = UUID.fromString("00000000-0000-0000-0000-000000001006");

  private static final UUID SEARCH_RESPONSE_CHARACTERISTIC
      = UUID.fromString("00000000-0000-0000-0000-000000001007");

  /**
   * IDs of recognition text already seen. A repeated ID triggers no second read. The set is kept
   * for the handler's lifetime.
   */
  private Set<String> mRecognitionTextNotifications = Sets.newHashSet();

  // Start time of the current voice search, used for timing.
  private long startTimeMillis;

  private BtleService mBtleService;
  private BluetoothGattService mVoiceSearchService;
  private SearchResponseSetter mSearchResponseSetter;
  private final Context mAppContext;

  /**
   * Collects search response chunks in arrival order until "EOM".
   */
  private List<Byte> mSearchResponseByteArray = Lists.newArrayList();

  public VoiceSearchHandler(BtleService btleService, BluetoothGattService voiceSearchService,
      Context appContext) {
    mBtleService = btleService;
    mVoiceSearchService = voiceSearchService;
    mAppContext = appContext;
    // Subscribes in the constructor, so notifications can arrive before setSearchResponseSetter
    // has been called.
    subscribeToCharacteristics();
  }

  // Debug logging is disabled.
  private void debugLog(String message) {}

  private void subscribeToCharacteristics() {
    List<BluetoothGattCharacteristic> characteristics = mVoiceSearchService.getCharacteristics();

    for (BluetoothGattCharacteristic characteristic : characteristics) {
      if (characteristic.getUuid().equals(RECOGNITION_TEXT_NOTIFICATION_CHARACTERISTIC)
          || characteristic.getUuid().equals(SEARCH_RESPONSE_CHARACTERISTIC)) {
        mBtleService.subscribeToCharacteristic(characteristic);
      }
    }
  }

  /**
   * Starts the data transfer to the peer by writing 1 to the mCommandOutCharacteristic
   */
  public void startDataTransfer() {
    startTimeMillis = System.currentTimeMillis();
    // The command byte is 1 to start and 2 to stop.
    writeToCommandOutCharateristic(1);
  }

  /**
   * Stops the current data transfer to the peer by writing 2 to the mCommandOutCharacteristic
   */
  public void stopDataTransfer() {
    writeToCommandOutCharateristic(2);
  }

  /**
   * Transmits the audio data with a maximum of 20 bytes in each message
   * @param audioData The byte array that is sent using Bluetooth Low Energy
   */
  public void sendAudioData(byte[] audioData) {
    // The data goes out in chunks of at most 20 bytes, in order. For example, 45 bytes are sent as
    // 20, 20 and 5. An empty array sends nothing.
    ByteBuffer encodedVoice = ByteBuffer.allocate(audioData.length);
    encodedVoice.put(audioData);
    int fullLength = encodedVoice.position();
    ((Buffer) encodedVoice).rewind();

    while (encodedVoice.position() < fullLength) {
      byte[] data = getByteArray(encodedVoice, fullLength);
      debugLog("Sending audio chunk of size: " + data.length);
      writeToAudioOutCharacteristic(data);
    }
  }

  /**
   * Takes up to 20 bytes from the current position and advances it by that count.
   */
  private byte[] getByteArray(ByteBuffer encodedVoice, int fullLength) {
    int remaining = fullLength - encodedVoice.position();
    Preconditions.checkState(remaining >= 0);
    int numBytes = Math.min(remaining, 20);

    byte data[] = new byte[numBytes];
    encodedVoice.get(data, 0, numBytes);
    return data;
  }

  /**
   * Writes the byte array to the Audio Out Characteristic, sending it upstream.
   *
   * @param value The byte array that is going to be sent with Bluetooth Low Energy
   */
  public void writeToAudioOutCharacteristic(byte[] value) {
    BluetoothGattCharacteristic audioOutCharacteristic = mVoiceSearchService.getCharacteristic(
        AUDIO_OUT_CHARACTERISTIC);
    // Throws IllegalStateException if the characteristic rejects the value.
    Preconditions.checkState(audioOutCharacteristic.setValue(value));
    mBtleService.writeCharacteristic(audioOutCharacteristic);
  }

  /**
   * Sets the CommandOut Characteristic to value
   *
   * @param value The value is set to the characteristic
   */
  public void writeToCommandOutCharateristic(int value) {
    BluetoothGattCharacteristic commandOutCharacteristic = mVoiceSearchService
        .getCharacteristic(COMMAND_OUT_CHARACTERISTIC);

    // Stored as one unsigned byte at offset 0, so the value must be in 0..255.
    Preconditions.checkState(commandOutCharacteristic.setValue(value,
        BluetoothGattCharacteristic.FORMAT_UINT8, 0));

    mBtleService.writeCharacteristic(commandOutCharacteristic);
  }

  public static boolean isVoiceSearchCharacteristic(BluetoothGattCharacteristic characteristic) {
    UUID uuid = characteristic.getUuid();
    return uuid.equals(AUDIO_OUT_CHARACTERISTIC)
        || uuid.equals(COMMAND_OUT_CHARACTERISTIC)
        || uuid.equals(RECOGNITION_TEXT_NOTIFICATION_CHARACTERISTIC)
        || uuid.equals(RECOGNITION_TEXT_READ_CHARACTERISTIC)
        || uuid.equals(SEARCH_RESPONSE_CHARACTERISTIC);
  }

  /**
   * This is the main function that search responses from the phone will go to
   *
   */
  void handleNotification(BluetoothGattCharacteristic characteristic) {
    debugLog("notification on characteristic: " + characteristic.getUuid());
    if (characteristic.getUuid().equals(RECOGNITION_TEXT_NOTIFICATION_CHARACTERISTIC)) {
      handleRecognitionTextNotification(characteristic);
    } else if (characteristic.getUuid().equals(SEARCH_RESPONSE_CHARACTERISTIC)) {
      handleSearchResponseNotification(characteristic);
    } else {
      Log.w("VoiceSearchHandler", "Invalid notification characteristic : "
          + characteristic.getUuid());
    }
  }

  private void handleRecognitionTextNotification(BluetoothGattCharacteristic characteristic) {
    final String responseId = characteristic.getStringValue(0);
    if (mRecognitionTextNotifications.contains(responseId)) {
      debugLog("Got duplicate recognition text notification: " + responseId);
    } else {
      // The ID is recorded before the read starts, so a repeat that arrives during the read is
      // ignored.
      mRecognitionTextNotifications.add(responseId);

      final BluetoothGattCharacteristic readRecognitionTextCharacteristic =
          mVoiceSearchService.getCharacteristic(RECOGNITION_TEXT_READ_CHARACTERISTIC);

      // Runs the read on its own thread, so this callback returns without waiting for it.
      Thread thread = new Thread() {
        @Override
        public void run() {
          mBtleService.readCharacteristic(readRecognitionTextCharacteristic);
        }
      };

      thread.start();
      debugLog("*********** reading recognition text characteristic");
    }
  }

  private void handleSearchResponseNotification(BluetoothGattCharacteristic characteristic) {
    final String response = characteristic.getStringValue(0);
    // A payload of exactly "EOM" ends the response. Any other payload is appended as raw bytes.
    // For example, "ab", "cd", then "EOM" delivers the bytes of "abcd".
    if (response.equals("EOM")) {
      handleCompleteClockworkSearchResponse();
    } else {
      appendPartialClockworkSearchResponse(characteristic.getValue());
    }
  }

  /** Handle read callbacks. */
  void handleReadResponse(final BluetoothGattCharacteristic characteristic) {
    // A read with no value is logged and dropped.
    if (characteristic.getValue() == null) {
      Log.w("VoiceSearchHandler", "Read characteristic has null value: "
          + characteristic.getUuid());
    } else if (characteristic.getUuid().equals(RECOGNITION_TEXT_READ_CHARACTERISTIC)) {
      handleRecognitionTextResponse(characteristic);
    } else {
      Log.w("VoiceSearchHandler", "Unknown read characteristic : " + characteristic.getUuid());
    }
  }

  private void handleRecognitionTextResponse(BluetoothGattCharacteristic characteristic) {
    final String recognitionText = characteristic.getStringValue(0);
    debugLog("Voice search recogntion text: " + recognitionText);

    // The setter must be set before the first read response arrives.
    mSearchResponseSetter.setRecognitionPartialResponse(recognitionText);
  }

  /**
   * Appends a partial byte array to the current mSearchResponseByteArray
   * @param bytes byte array that will be appended to the current byte array
   */
  private void appendPartialClockworkSearchResponse(byte[] bytes) {
    List<Byte> byteArray = Bytes.asList(bytes);
    mSearchResponseByteArray.addAll(byteArray);
  }

  /**
   * Handles a complete byte array response from phone
   */
  private void handleCompleteClockworkSearchResponse() {
    byte searchResponseArray[] = Bytes.toArray(mSearchResponseByteArray);
    // Replaced before delivery so the next response starts empty.
    mSearchResponseByteArray = Lists.newArrayList();

    // Set the search response to SearchResponseSetter
    mSearchResponseSetter.setRecognitionFullResponse(searchResponseArray);

    // Divided by 1000, so the value is in seconds: 2500 ms logs as 2.5. Measured from the latest
    // startDataTransfer.
    double elapsedTimeSeconds = (System.currentTimeMillis() - startTimeMillis) / 1000.0d;
    debugLog("Elapsed time voice search: " + elapsedTimeSeconds);
  }

  public void setSearchResponseSetter(SearchResponseSetter searchResponseSetter) {
    mSearchResponseSetter = searchResponseSetter;
  }
}
