// Stand-in for the preview wearable library's android.preview.support.wearable.notifications.RemoteInput: a Parcelable description of one reply the user can give.
package android.preview.support.wearable.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteInput implements Parcelable {
    /** The key under which the reply is put into the result intent's extras. */
    public final String returnKey;
    public final String label;
    /** Canned replies to pick from, or null. */
    public final String[] choices;
    public final boolean allowFreeFormInput;

    private RemoteInput(String returnKey, String label, String[] choices,
            boolean allowFreeFormInput) {
        this.returnKey = returnKey;
        this.label = label;
        this.choices = choices;
        this.allowFreeFormInput = allowFreeFormInput;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(returnKey);
        out.writeString(label);
        out.writeStringArray(choices);
        out.writeInt(allowFreeFormInput ? 1 : 0);
    }

    public static final Creator<RemoteInput> CREATOR = new Creator<RemoteInput>() {
        @Override
        public RemoteInput createFromParcel(Parcel in) {
            return new RemoteInput(in.readString(), in.readString(), in.createStringArray(),
                    in.readInt() != 0);
        }

        @Override
        public RemoteInput[] newArray(int size) {
            return new RemoteInput[size];
        }
    };

    public static class Builder {
        private final String mReturnKey;
        private String mLabel;
        private String[] mChoices;
        private boolean mAllowFreeFormInput = true;

        public Builder(String returnKey) {
            mReturnKey = returnKey;
        }

        public Builder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Builder setChoices(String[] choices) {
            mChoices = choices;
            return this;
        }

        public Builder setAllowFreeFormInput(boolean allowFreeFormInput) {
            mAllowFreeFormInput = allowFreeFormInput;
            return this;
        }

        public RemoteInput build() {
            return new RemoteInput(mReturnKey, mLabel, mChoices, mAllowFreeFormInput);
        }
    }
}
