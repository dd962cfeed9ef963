/*
 * Enumerates five constants, each carrying a numeric code returned by getValue, and makes them
 * Parcelable.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum PinType implements Parcelable {

    EGN(1),
    EIK(3),
    PNF(2),
    OTHER(4),
    INCORRECT(5);

    private int value;

    private PinType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // CREATOR reads the constant back by its index in values()
        parcel.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PinType> CREATOR
            = new Parcelable.Creator<PinType>() {

        @Override
        public PinType createFromParcel(Parcel source) {
            // The index read here is the ordinal, not the code: EIK is written as 1 although its
            // code is 3, so reordering the constants changes how parcels are read.
            return PinType.values()[source.readInt()];
        }

        @Override
        public PinType[] newArray(int size) {
            return new PinType[size];
        }
    };
}
