/*
 * Holds the source and destination address bytes, the ports and the payload of one UDP datagram,
 * and carries them across binder calls as a Parcelable. writeToParcel and readFromParcel use the
 * same field order: source address, source port, destination address, destination port, payload.
 * Anything that reads or writes these parcels must keep that order.
 */
package com.google.android.clockwork.home.proxy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The raw format received from TProxy. It wraps all the available fields
 * of an UDP packet.
 */
public class UdpPacket implements Parcelable {
  private byte[] mSrcAddress;
  private int mSrcPort;
  private byte[] mDstAddress;
  private int mDstPort;
  private byte[] mPayload;

  /**
   * Fields stay null or zero until the setters run; sendPacketFromCompanion sets all five.
   */
  public UdpPacket() {
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeByteArray(this.mSrcAddress);
    out.writeInt(this.mSrcPort);
    out.writeByteArray(this.mDstAddress);
    out.writeInt(this.mDstPort);
    out.writeByteArray(this.mPayload);
  }

  public void readFromParcel(Parcel in) {
    // createByteArray returns a new array, or null where the writer stored a null array, so absent
    // fields come back as null.
    this.mSrcAddress = in.createByteArray();
    this.mSrcPort = in.readInt();
    this.mDstAddress = in.createByteArray();
    this.mDstPort = in.readInt();
    this.mPayload = in.createByteArray();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  /**
   * Getters and setters hand over the array itself rather than a copy.
   */
  public byte[] getSrcAddress() {
    return mSrcAddress;
  }

  public void setSrcAddress(byte[] srcAddress) {
    this.mSrcAddress = srcAddress;
  }

  public int getSrcPort() {
    return mSrcPort;
  }

  public void setSrcPort(int srcPort) {
    this.mSrcPort = srcPort;
  }

  public byte[] getDstAddress() {
    return mDstAddress;
  }

  public void setDstAddress(byte[] dstAddress) {
    this.mDstAddress = dstAddress;
  }

  public int getDstPort() {
    return mDstPort;
  }

  public void setDstPort(int dstPort) {
    this.mDstPort = dstPort;
  }

  public byte[] getPayload() {
    return mPayload;
  }

  public void setPayload(byte[] payload) {
    this.mPayload = payload;
  }

  private UdpPacket(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Required by Parcelable for unmarshalling; it delegates to the private constructor, which reads
   * fields in the order writeToParcel wrote them.
   */
  public static final Parcelable.Creator<UdpPacket> CREATOR =
      new Parcelable.Creator<UdpPacket>() {
        public UdpPacket createFromParcel(Parcel in) {
          return new UdpPacket(in);
        }

        public UdpPacket[] newArray(int size) {
          return new UdpPacket[size];
        }
      };
}
