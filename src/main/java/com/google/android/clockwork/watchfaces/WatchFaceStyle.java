package com.google.android.clockwork.watchfaces;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Style preferences for a watch face.
 * </p>
 *
 * {@hide}
 */
public class WatchFaceStyle implements Parcelable {

    /**
     * Collects style values. Every setter returns this for chaining, and build() can be called
     * more than once.
     */
    public static class Builder {

        private ComponentName mComponent;

        /**
         * 0 is the default orb position. setOrbHidden() sets 1 and setOrbPositionAbsolute() sets 2
         * along with the coordinates below.
         */
        private int mOrbPosition = 0;
        private float mOrbXPosPx = 0f;
        private float mOrbYPosPx = 0f;
        private int mCardPeekMode = 0;
        private int mCardProgressMode = 0;
        /**
         * Defaults to 1, unlike the card modes, which default to 0.
         */
        private int mBackgroundVisibility = 1;
        private boolean mShowSystemUiTime = false;

        private Builder() {
        }

        /**
         * (Required) Creates a new {@link Builder} instance for the specified component.
         *
         * @param component the {@link ComponentName} for the watch face.
         */
        public static Builder forComponentName(ComponentName component) {
            if (component == null) {
                throw new IllegalArgumentException("component must not be null.");
            }

            Builder b = new Builder();
            b.mComponent = component;
            return b;
        }

        /**
         * Creates a new {@link Builder} instance for the system default, with no component set.
         */
        public static Builder forDefault() {
            return new Builder();
        }

        /**
         * Hides the orb.
         */
        public Builder setOrbHidden() {
            // Earlier coordinates stay stored but are ignored by equals() and hashCode() while the
            // position is not 2.
            mOrbPosition = 1;
            return this;
        }

        /**
         * Sets an absolute position on the display for the orb, in pixels.
         */
        public Builder setOrbPositionAbsolute(float xPos, float yPos) {
            // Overrides setOrbHidden(). Whichever orb call comes last wins.
            mOrbPosition = 2;
            mOrbXPosPx = xPos;
            mOrbYPosPx = yPos;
            return this;
        }

        /**
         * Sets the card peek mode.
         *
         * @param peekMode one of PEEK_MODE_VARIABLE, PEEK_MODE_SHORT.
         */
        public Builder setCardPeekMode(int peekMode) {
            // Only 0 and 1 are accepted. Anything else throws before the field changes, and the
            // next two setters follow the same rule.
            if (peekMode != 0 &&
                    peekMode != 1) {
                throw new IllegalArgumentException(
                        "peekMode must be PEEK_MODE_VARIABLE or PEEK_MODE_SHORT");
            }
            mCardPeekMode = peekMode;
            return this;
        }

        /**
         * Sets the card progress mode.
         *
         * @param progressMode one of PROGRESS_MODE_NONE, PROGRESS_MODE_DISPLAY.
         */
        public Builder setCardProgressMode(int progressMode) {
            if (progressMode != 0 &&
                    progressMode != 1) {
                throw new IllegalArgumentException("progressMode must be PROGRESS_MODE_NONE " +
                        "or PROGRESS_MODE_DISPLAY");
            }
            mCardProgressMode = progressMode;
            return this;
        }

        /**
         * Sets the background visibility.
         *
         * @param backgroundVisibility one of
         *            BACKGROUND_VISIBILITY_INTERRUPTIVE,
         *            BACKGROUND_VISIBILITY_PERSISTENT.
         */
        public Builder setBackgroundVisibility(int backgroundVisibility) {
            if (backgroundVisibility != 0 &&
                    backgroundVisibility != 1) {
                throw new IllegalArgumentException("backgroundVisibility must be " +
                        "BACKGROUND_VISIBILITY_INTERRUPTIVE or BACKGROUND_VISIBILITY_PERSISTENT");
            }
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        /**
         * Sets whether or not the system ui time should be visible or hidden.
         *
         * @param showSystemUiTime True to show the time, false to hide it.
         */
        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        /**
         * Creates a {@link WatchFaceStyle} object with the values set on this {@link Builder}.
         */
        public WatchFaceStyle build() {
            return new WatchFaceStyle(mComponent, mOrbPosition, mOrbXPosPx, mOrbYPosPx,
                    mCardPeekMode, mCardProgressMode, mBackgroundVisibility, mShowSystemUiTime);
        }
    }

    /**
     * Rebuilds a style through the private Parcel constructor.
     */
    public static final Creator<WatchFaceStyle> CREATOR = new Creator<WatchFaceStyle>() {
        @Override
        public WatchFaceStyle createFromParcel(Parcel in) {
            return new WatchFaceStyle(in);
        }

        @Override
        public WatchFaceStyle[] newArray(int len) {
            return new WatchFaceStyle[len];
        }
    };

    public final ComponentName component;
    public final int orbPosition;
    public final float orbXPosPx;
    public final float orbYPosPx;
    public final int cardPeekMode;
    public final int cardProgressMode;
    public final int backgroundVisibility;
    public final boolean showSystemUiTime;

    private WatchFaceStyle(ComponentName component,
            int orbPosition,
            float orbXPosPx,
            float orbYPosPx,
            int cardPeekMode,
            int cardProgressMode,
            int backgroundVisibility,
            boolean showSystemUiTime) {

        this.component = component;
        this.orbPosition = orbPosition;
        this.orbXPosPx = orbXPosPx;
        this.orbYPosPx = orbYPosPx;
        this.cardPeekMode = cardPeekMode;
        this.cardProgressMode = cardProgressMode;
        this.backgroundVisibility = backgroundVisibility;
        this.showSystemUiTime = showSystemUiTime;
    }

    private WatchFaceStyle(Parcel in) {
        // Fields must be read in exactly the order writeToParcel() writes them. Reordering one
        // shifts every later value. ComponentName's class loader is used to resolve the parcelled
        // type.
        component = in.readParcelable(ComponentName.class.getClassLoader());
        orbPosition = in.readInt();
        orbXPosPx = in.readFloat();
        orbYPosPx = in.readFloat();
        cardPeekMode = in.readInt();
        cardProgressMode = in.readInt();
        backgroundVisibility = in.readInt();
        // The boolean travels as a one-element array. The array passed in must match the written
        // length, or the read fails.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        showSystemUiTime = booleans[0];
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(component, flags);
        out.writeInt(orbPosition);
        out.writeFloat(orbXPosPx);
        out.writeFloat(orbYPosPx);
        out.writeInt(cardPeekMode);
        out.writeInt(cardProgressMode);
        out.writeInt(backgroundVisibility);
        // Read back by the one-element array in the Parcel constructor.
        out.writeBooleanArray(new boolean[] {showSystemUiTime});
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null || !(otherObj instanceof WatchFaceStyle)) {
            return false;
        }

        WatchFaceStyle other = (WatchFaceStyle) otherObj;
        // The orb coordinates only matter for an absolute orb position
        return ((component == null ? other.component == null
                        : component.equals(other.component)) &&
                orbPosition == other.orbPosition &&
                (orbPosition != 2 || orbXPosPx == other.orbXPosPx) &&
                (orbPosition != 2 || orbYPosPx == other.orbYPosPx) &&
                cardPeekMode == other.cardPeekMode &&
                cardProgressMode == other.cardProgressMode &&
                backgroundVisibility == other.backgroundVisibility &&
                showSystemUiTime == other.showSystemUiTime);
    }

    @Override
    public int hashCode() {
        // The coordinates are folded in only when orbPosition is 2, matching equals(), so styles
        // that equals() treats as equal also hash alike. Example: two hidden orbs with different
        // stored coordinates get the same hash.
        int result = 37;

        result = (component == null ? 0 : component.hashCode()) * result + 17;
        result = orbPosition * result + 17;
        result = cardPeekMode * result + 17;
        result = cardProgressMode * result + 17;
        result = backgroundVisibility * result + 17;
        result = (showSystemUiTime ? 1 : 0) * result + 17;
        if (orbPosition == 2) {
            result = Float.floatToIntBits(orbXPosPx) * result + 17;
            result = Float.floatToIntBits(orbYPosPx) * result + 17;
        }

        return result;
    }

    @Override
    public String toString() {
        // The coordinates print with two decimals even when the orb is not absolute. Only the
        // component's short class name appears, "null" for the default style.
        return String.format(
                "watch face %s (orb %d/%.2f/%.2f card %d/%d bg %d time %s)",
                component == null ? null : component.getShortClassName(), orbPosition, orbXPosPx,
                orbYPosPx, cardPeekMode, cardProgressMode, backgroundVisibility, showSystemUiTime);
    }
}
