/*
 * Callback contract for incoming channel lifecycle events, keyed by session id.
 */
package com.google.android.clockwork.node;

/**
 * Receives events for incoming channels.
 */
public interface ChannelRecipient {

  void onChannelCreated(int sessionId);

  void onChannelData(int sessionId, byte[] dataToSend);

  void onChannelClosed(int sessionId, int status);
}
