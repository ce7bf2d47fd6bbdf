/*
 * Tracks channel sessions from incoming ChannelControl, ChannelData and ChannelCloseResponse
 * messages and forwards them to the ChannelRecipient registered under each channel's sensor
 * string. Incoming sessions are kept by session id in one sparse array, and channels in another. A
 * disconnect replaces both with empty arrays and reports closure for what they held. None of the
 * methods take locks.
 */
package com.google.android.clockwork.node;

import android.util.SparseArray;

import com.google.android.clockwork.node.proto.ChannelCloseResponse;
import com.google.android.clockwork.node.proto.ChannelControl;
import com.google.android.clockwork.node.proto.ChannelData;
import com.google.android.clockwork.node.proto.Connect;
import com.google.android.clockwork.node.proto.Message;

import java.util.HashMap;

/**
 * Manages channels between nodes, driven by incoming channel control and data messages.
 */
public class ChannelService implements MessageTransport {

  private MessageWriter mMessageWriter;

  private int mNextSessionId = 1;
  private SparseArray<ChannelImpl> mActiveChannels = new SparseArray<ChannelImpl>();

  /**
   * Holds a channel's close reason; null until onMessageWriterChanged or onChannelCloseResponse
   * records one.
   */
  private class ChannelImpl {
    Integer mClosedReason;
  }

  private HashMap<String, ChannelRecipient> mChannelRecipients =
      new HashMap<String, ChannelRecipient>();
  /**
   * Keeps the opening ChannelControl for each incoming session, so later data and close messages
   * can find the recipient by its sensor.
   */
  private SparseArray<ChannelControl> mActiveIncomingChannels =
      new SparseArray<ChannelControl>();

  /**
   * Handles incoming messages.
   */
  @Override
  public void onMessageReceived(Message message) {
    if (message.channelControl != null) {
      onChannelControl(message.channelControl);
    } else if (message.channelData != null) {
      onChannelData(message.channelData);
    } else if (message.channelCloseResponse != null) {
      onChannelCloseResponse(message.channelCloseResponse);
    }
  }

  /**
   * Sets or clears the message writer.
   */
  @Override
  public void onMessageWriterChanged(Connect peerNode, MessageWriter messageWriter) {
    mMessageWriter = messageWriter;
    if (mMessageWriter == null) {
      // The old arrays are swapped for new ones before any callback runs, so a recipient reacting
      // to the close sees no stale sessions.
      SparseArray<ChannelImpl> activeChannels = mActiveChannels;
      mActiveChannels = new SparseArray<ChannelImpl>();
      SparseArray<ChannelControl> activeIncomingChannels = mActiveIncomingChannels;
      mActiveIncomingChannels = new SparseArray<ChannelControl>();

      // Our connection got dropped, tell everyone that the channels are gone
      for (int i = 0, N = activeChannels.size(); i < N; i++) {
        ChannelImpl channelInfo = activeChannels.valueAt(i);
        // Channels are marked with reason 1, while incoming sessions below are reported to their
        // recipients with status 2.
        channelInfo.mClosedReason = 1;
      }
      for (int i = 0, N = activeIncomingChannels.size(); i < N; i++) {
        ChannelControl channelControl = activeIncomingChannels.valueAt(i);
        ChannelRecipient recipient = mChannelRecipients.get(channelControl.sensor);
        if (recipient != null) {
          recipient.onChannelClosed(
              channelControl.sessionId,
              2);
        }
      }
    }
  }

  public void onChannelControl(ChannelControl request) {
    // Request 1 records the session, replacing any with the same id, and notifies the recipient;
    // the session is tracked even if no recipient is registered. Values other than 1 and 2 are
    // ignored.
    if (request.request == 1) {
      mActiveIncomingChannels.put(request.sessionId, request);
      final ChannelRecipient recipient = mChannelRecipients.get(request.sensor);
      if (recipient != null) {
        recipient.onChannelCreated(request.sessionId);
      }
    } else if (request.request == 2) {
      // The stored control is used rather than the request, so the recipient is found by the
      // sensor given when the session was opened; unknown session ids are ignored.
      ChannelControl channelControl = mActiveIncomingChannels.get(request.sessionId);
      if (channelControl != null) {
        mActiveIncomingChannels.remove(channelControl.sessionId);
        final ChannelRecipient recipient = mChannelRecipients.get(channelControl.sensor);
        if (recipient != null) {
          recipient.onChannelClosed(
              channelControl.sessionId,
              2);
        }
      }
    }
  }

  public void onChannelData(ChannelData channelData) {
    // Data for a session that is not open is dropped.
    final ChannelControl channelControl = mActiveIncomingChannels.get(channelData.sessionId);
    if (channelControl != null) {
      final ChannelRecipient recipient = mChannelRecipients.get(channelControl.sensor);
      if (recipient != null) {
        recipient.onChannelData(channelControl.sessionId, channelData.data);
      }
    }
  }

  public void onChannelCloseResponse(ChannelCloseResponse channelCloseResponse) {
    // Responses for unknown session ids are ignored.
    ChannelImpl channelInfo = mActiveChannels.get(channelCloseResponse.sessionId);
    if (channelInfo != null) {
      channelInfo.mClosedReason = 2;
    }
  }
}
