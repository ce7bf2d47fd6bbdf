/*
 * Defines protobuf nano message classes for one event record and its parts. CwEvent holds an id
 * pair, a component number and up to four optional sub-logs, and CwStreamletLog nests a
 * CwStreamItemId. Every class follows the same cycle. The constructor calls clear to set defaults,
 * and getSerializedSize sums the encoded size and caches it in cachedSize. writeTo emits each
 * non-default field in ascending field-number order and then any preserved unknown fields.
 * mergeFrom reads tags until the input ends, fills the known fields and keeps the rest. Nested
 * messages are written with a length prefix, so their size must be known before their bytes are
 * written.
 */
package com.google.common.logging;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;

public interface Cw {

    /**
     * Carries two int64 ids as field 1 (home) and field 2 (companion); zero stands for an absent
     * id.
     */
    final class CwCombinedAndroidId extends ExtendableMessageNano {
        public long companionAndroidId;
        public long homeAndroidId;

        public CwCombinedAndroidId() {
            clear();
        }

        /**
         * Resets the fields to defaults and drops stored unknown fields. It sets cachedSize to -1,
         * meaning the size is not yet computed, and returns this so the call can be chained.
         */
        public CwCombinedAndroidId clear() {
            this.homeAndroidId = 0;
            this.companionAndroidId = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // A value of 0 is not written. On reading back, the field keeps the 0 that clear gave
            // it, so the encoding cannot tell an explicit 0 from a missing field.
            if (this.homeAndroidId != 0) {
                // writeInt64 encodes the value as a varint, so a negative id takes the full 10
                // bytes.
                codedOutputByteBufferNano.writeInt64(1, this.homeAndroidId);
            }
            if (this.companionAndroidId != 0) {
                codedOutputByteBufferNano.writeInt64(2, this.companionAndroidId);
            }
            // Unknown fields that mergeFrom collected are written last, so fields this class does
            // not know survive a read followed by a write.
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            // Starts from the superclass total, which accounts for the unknown field data, and
            // then adds each known field that writeTo will emit.
            int serializedSize = super.getSerializedSize();
            if (this.homeAndroidId != 0) {
                // Each term counts the tag and the value. For example, homeAndroidId = 150 gives 1
                // tag byte plus 2 varint bytes, 3 in all.
                serializedSize += CodedOutputByteBufferNano.computeInt64Size(1, this.homeAndroidId);
            }
            if (this.companionAndroidId != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt64Size(2, this.companionAndroidId);
            }
            // The cached total is what an enclosing message reads when it writes this one's length
            // prefix.
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwCombinedAndroidId mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                // readTag returns 0 once the input is used up, and the else branch then ends the
                // loop.
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // A tag is the field number shifted left 3 bits, ORed with the wire type. 8 is
                    // field 1 as a varint (type 0) and 16 is field 2. If a field appears twice,
                    // the last value read wins.
                    if (readTag == 8) {
                        this.homeAndroidId = codedInputByteBufferNano.readInt64();
                    } else if (readTag == 16) {
                        this.companionAndroidId = codedInputByteBufferNano.readInt64();
                    } else {
                        // The list is created only when the first unrecognized tag turns up, so
                        // messages with only known fields keep it null.
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        // storeUnknownField keeps the field's raw bytes in the list. A false
                        // result, as for an end-group tag, stops parsing and returns what has been
                        // read so far.
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Names a stream item by three fields: a package name string (field 1), a tag string (field 2)
     * and an int32 id (field 3).
     */
    final class CwStreamItemId extends ExtendableMessageNano {
        public int id;
        public String originalPackageName;
        public String tag;

        public CwStreamItemId() {
            clear();
        }

        public CwStreamItemId clear() {
            // The strings default to "" rather than null, because writeTo and getSerializedSize
            // call equals on them. Setting either one to null makes those methods throw
            // NullPointerException.
            this.originalPackageName = "";
            this.tag = "";
            this.id = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            if (!this.originalPackageName.equals("")) {
                codedOutputByteBufferNano.writeString(1, this.originalPackageName);
            }
            // An empty tag is skipped in the same way as a zero number, so it reads back as the ""
            // set by clear.
            if (!this.tag.equals("")) {
                codedOutputByteBufferNano.writeString(2, this.tag);
            }
            if (this.id != 0) {
                codedOutputByteBufferNano.writeInt32(3, this.id);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            int serializedSize = super.getSerializedSize();
            if (!this.originalPackageName.equals("")) {
                // computeStringSize counts the tag, a length varint and the UTF-8 bytes. For
                // example, "ab" in field 1 takes 1 + 1 + 2 = 4 bytes.
                serializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.originalPackageName);
            }
            if (!this.tag.equals("")) {
                serializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.tag);
            }
            if (this.id != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(3, this.id);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwStreamItemId mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // 10 is field 1 with wire type 2 (length-delimited), 18 is field 2 with wire
                    // type 2, and 24 is field 3 as a varint.
                    if (readTag == 10) {
                        this.originalPackageName = codedInputByteBufferNano.readString();
                    } else if (readTag == 18) {
                        this.tag = codedInputByteBufferNano.readString();
                    } else if (readTag == 24) {
                        this.id = codedInputByteBufferNano.readInt32();
                    } else {
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        // Stored unknown fields make the message longer on re-serialization, and
                        // getSerializedSize counts them through the superclass total.
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Holds a single int32 state as field 1, with 0 meaning unset.
     */
    final class CwConnectionLog extends ExtendableMessageNano {
        public int state;

        public CwConnectionLog() {
            clear();
        }

        public CwConnectionLog clear() {
            this.state = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            if (this.state != 0) {
                // writeInt32 sign-extends negative values, so a negative state is encoded in 10
                // bytes rather than 5.
                codedOutputByteBufferNano.writeInt32(1, this.state);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            int serializedSize = super.getSerializedSize();
            if (this.state != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.state);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwConnectionLog mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // 8 is field 1 as a varint; every other tag goes to the unknown-field list.
                    if (readTag == 8) {
                        this.state = codedInputByteBufferNano.readInt32();
                    } else {
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Holds two int32 codes, type as field 1 and action as field 2, each left out of the output
     * when 0.
     */
    final class CwSearchLog extends ExtendableMessageNano {
        public int action;
        public int type;

        public CwSearchLog() {
            clear();
        }

        public CwSearchLog clear() {
            this.type = 0;
            this.action = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // Fields are written in field-number order, the same order getSerializedSize uses to
            // sum them.
            if (this.type != 0) {
                codedOutputByteBufferNano.writeInt32(1, this.type);
            }
            if (this.action != 0) {
                codedOutputByteBufferNano.writeInt32(2, this.action);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            int serializedSize = super.getSerializedSize();
            if (this.type != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.action != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.action);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwSearchLog mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // 8 reads type and 16 reads action; a later duplicate of either overwrites the
                    // earlier value.
                    if (readTag == 8) {
                        this.type = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 16) {
                        this.action = codedInputByteBufferNano.readInt32();
                    } else {
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Holds four int32 readings as fields 1 to 4: battery percentage, paired-device RSSI, screen
     * status and connections status.
     */
    final class CwSystemLog extends ExtendableMessageNano {
        public int batteryPercentage;
        public int connectionsStatus;
        public int pairedDeviceBtRssi;
        public int screenStatus;

        public CwSystemLog() {
            clear();
        }

        public CwSystemLog clear() {
            this.batteryPercentage = 0;
            this.pairedDeviceBtRssi = 0;
            this.screenStatus = 0;
            this.connectionsStatus = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // A reading of exactly 0 is not written, so after decoding it looks the same as a
            // reading that was never set.
            if (this.batteryPercentage != 0) {
                codedOutputByteBufferNano.writeInt32(1, this.batteryPercentage);
            }
            if (this.pairedDeviceBtRssi != 0) {
                codedOutputByteBufferNano.writeInt32(2, this.pairedDeviceBtRssi);
            }
            if (this.screenStatus != 0) {
                codedOutputByteBufferNano.writeInt32(3, this.screenStatus);
            }
            if (this.connectionsStatus != 0) {
                codedOutputByteBufferNano.writeInt32(4, this.connectionsStatus);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            int serializedSize = super.getSerializedSize();
            // If all four readings are small positive numbers, such as 1, each takes 2 bytes,
            // giving 8 bytes plus any unknown fields.
            if (this.batteryPercentage != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.batteryPercentage);
            }
            if (this.pairedDeviceBtRssi != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.pairedDeviceBtRssi);
            }
            if (this.screenStatus != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(3, this.screenStatus);
            }
            if (this.connectionsStatus != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(4, this.connectionsStatus);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwSystemLog mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // The tags 8, 16, 24 and 32 are fields 1 to 4, each with varint wire type 0.
                    if (readTag == 8) {
                        this.batteryPercentage = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 16) {
                        this.pairedDeviceBtRssi = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 24) {
                        this.screenStatus = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 32) {
                        this.connectionsStatus = codedInputByteBufferNano.readInt32();
                    } else {
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Describes a streamlet event: a nested CwStreamItemId as field 1 and four int32 codes as
     * fields 2 to 5.
     */
    final class CwStreamletLog extends ExtendableMessageNano {
        public int handGesture;
        public int lifeCycleEvent;
        public CwStreamItemId streamItemId;
        public int streamletSourceType;
        public int touchGesture;

        public CwStreamletLog() {
            clear();
        }

        public CwStreamletLog clear() {
            // The nested message defaults to null rather than an empty instance. Null means
            // absent, and writeTo and getSerializedSize both skip it.
            this.streamItemId = null;
            this.lifeCycleEvent = 0;
            this.streamletSourceType = 0;
            this.touchGesture = 0;
            this.handGesture = 0;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // A present but empty CwStreamItemId is still written, as a tag byte and a zero length
            // byte, 2 bytes in all.
            if (this.streamItemId != null) {
                codedOutputByteBufferNano.writeMessage(1, this.streamItemId);
            }
            if (this.lifeCycleEvent != 0) {
                codedOutputByteBufferNano.writeInt32(2, this.lifeCycleEvent);
            }
            if (this.streamletSourceType != 0) {
                codedOutputByteBufferNano.writeInt32(3, this.streamletSourceType);
            }
            if (this.touchGesture != 0) {
                codedOutputByteBufferNano.writeInt32(4, this.touchGesture);
            }
            if (this.handGesture != 0) {
                codedOutputByteBufferNano.writeInt32(5, this.handGesture);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            int serializedSize = super.getSerializedSize();
            if (this.streamItemId != null) {
                // computeMessageSize calls the nested getSerializedSize, which also refreshes that
                // message's cachedSize. writeMessage later reads that cached value for the length
                // prefix.
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.streamItemId);
            }
            if (this.lifeCycleEvent != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.lifeCycleEvent);
            }
            if (this.streamletSourceType != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(3, this.streamletSourceType);
            }
            if (this.touchGesture != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(4, this.touchGesture);
            }
            if (this.handGesture != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(5, this.handGesture);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwStreamletLog mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // 10 is field 1 as length-delimited. The nested message is created the first
                    // time the tag is seen, and readMessage merges into it, so a repeated field 1
                    // combines into one instance instead of replacing it.
                    if (readTag == 10) {
                        if (this.streamItemId == null) {
                            this.streamItemId = new CwStreamItemId();
                        }
                        codedInputByteBufferNano.readMessage(this.streamItemId);
                    } else if (readTag == 16) {
                        // 16, 24, 32 and 40 are fields 2 to 5 as varints. Unlike the nested
                        // message, these scalars are overwritten when repeated.
                        this.lifeCycleEvent = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 24) {
                        this.streamletSourceType = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 32) {
                        this.touchGesture = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 40) {
                        this.handGesture = codedInputByteBufferNano.readInt32();
                    } else {
                        if (this.unknownFieldData == null) {
                            this.unknownFieldData = new ArrayList();
                        }
                        if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                            return this;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * The top-level record: an id pair (field 1), a component int32 (field 2), and a streamlet,
     * system, search and connection log as fields 3 to 6.
     */
    final class CwEvent extends ExtendableMessageNano {
        public CwCombinedAndroidId combinedAndroidId;
        public int component;
        public CwConnectionLog connectionLog;
        public CwSearchLog searchLog;
        public CwStreamletLog streamletLog;
        public CwSystemLog systemLog;

        public CwEvent() {
            clear();
        }

        public CwEvent clear() {
            // All sub-messages start as null, so a fresh event serializes to nothing but its
            // unknown fields.
            this.combinedAndroidId = null;
            this.component = 0;
            this.systemLog = null;
            this.streamletLog = null;
            this.searchLog = null;
            this.connectionLog = null;
            this.unknownFieldData = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
            // Write order follows field numbers 1 to 6, which differs from the order the fields
            // are declared in and the order clear resets them.
            if (this.combinedAndroidId != null) {
                codedOutputByteBufferNano.writeMessage(1, this.combinedAndroidId);
            }
            if (this.component != 0) {
                codedOutputByteBufferNano.writeInt32(2, this.component);
            }
            if (this.streamletLog != null) {
                codedOutputByteBufferNano.writeMessage(3, this.streamletLog);
            }
            if (this.systemLog != null) {
                codedOutputByteBufferNano.writeMessage(4, this.systemLog);
            }
            if (this.searchLog != null) {
                codedOutputByteBufferNano.writeMessage(5, this.searchLog);
            }
            if (this.connectionLog != null) {
                codedOutputByteBufferNano.writeMessage(6, this.connectionLog);
            }
            WireFormatNano.writeUnknownFields(this.unknownFieldData, codedOutputByteBufferNano);
        }

        @Override
        public int getSerializedSize() {
            // Each nested term includes that sub-message's own size, which caches the length
            // writeTo later uses. Call this after the last change to any sub-log and before
            // writing.
            int serializedSize = super.getSerializedSize();
            if (this.combinedAndroidId != null) {
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.combinedAndroidId);
            }
            if (this.component != 0) {
                serializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.component);
            }
            if (this.streamletLog != null) {
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(3, this.streamletLog);
            }
            if (this.systemLog != null) {
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(4, this.systemLog);
            }
            if (this.searchLog != null) {
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(5, this.searchLog);
            }
            if (this.connectionLog != null) {
                serializedSize += CodedOutputByteBufferNano.computeMessageSize(6, this.connectionLog);
            }
            this.cachedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public CwEvent mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
            while (true) {
                int readTag = codedInputByteBufferNano.readTag();
                if (readTag != 0) {
                    // 10, 16 and 26 are field 1 (length-delimited), field 2 (varint) and field 3
                    // (length-delimited).
                    if (readTag == 10) {
                        if (this.combinedAndroidId == null) {
                            this.combinedAndroidId = new CwCombinedAndroidId();
                        }
                        codedInputByteBufferNano.readMessage(this.combinedAndroidId);
                    } else if (readTag == 16) {
                        this.component = codedInputByteBufferNano.readInt32();
                    } else if (readTag == 26) {
                        if (this.streamletLog == null) {
                            this.streamletLog = new CwStreamletLog();
                        }
                        codedInputByteBufferNano.readMessage(this.streamletLog);
                    } else if (readTag != 34) {
                        if (readTag == 42) {
                            // 42 is field 5 (search log) and 50 is field 6 (connection log), each
                            // created on first sight and merged into afterward.
                            if (this.searchLog == null) {
                                this.searchLog = new CwSearchLog();
                            }
                            codedInputByteBufferNano.readMessage(this.searchLog);
                        } else if (readTag == 50) {
                            if (this.connectionLog == null) {
                                this.connectionLog = new CwConnectionLog();
                            }
                            codedInputByteBufferNano.readMessage(this.connectionLog);
                        } else {
                            if (this.unknownFieldData == null) {
                                this.unknownFieldData = new ArrayList();
                            }
                            // An unrecognized tag is stored the same way as in the other classes;
                            // a false result ends the read early.
                            if (!WireFormatNano.storeUnknownField(this.unknownFieldData, codedInputByteBufferNano, readTag)) {
                                return this;
                            }
                        }
                    } else {
                        // Reached only for tag 34; like the other sub-logs, systemLog is created
                        // once and later occurrences merge into it.
                        if (this.systemLog == null) {
                            this.systemLog = new CwSystemLog();
                        }
                        codedInputByteBufferNano.readMessage(this.systemLog);
                    }
                } else {
                    // End of input (tag 0) returns the event with every field read so far.
                    return this;
                }
            }
        }
    }
}
