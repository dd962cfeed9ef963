/*
 * Defines the fixed set of crash points for a motorcycle diagram: four points, each tied to a
 * layout view id, are handed to BaseCrashPoints through setPoints, and parceling is left entirely
 * to the base class.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import bg.generali.android.R;

import java.util.ArrayList;

public class MotorcycleCrashPoints extends BaseCrashPoints {

    public MotorcycleCrashPoints() {
        super();

        ArrayList<CrashPoinDetails> points = new ArrayList<>();
        // The numbers run clockwise from the top (top 1, right 2, bottom 3, left 4), although the
        // list is in the order top, left, right, bottom; each point starts with false.
        points.add(new CrashPoinDetails(R.id.motorcycle_row_1_top, false, 1));

        points.add(new CrashPoinDetails(R.id.motorcycle_row_2_left, false, 4));
        points.add(new CrashPoinDetails(R.id.motorcycle_row_2_right, false, 2));

        points.add(new CrashPoinDetails(R.id.motorcycle_row_3_bottom, false, 3));

        super.setPoints(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public static final Parcelable.Creator<MotorcycleCrashPoints> CREATOR = new Parcelable.Creator<MotorcycleCrashPoints>() {

        @Override
        public MotorcycleCrashPoints createFromParcel(Parcel parcel) {
            return new MotorcycleCrashPoints(parcel);
        }

        @Override
        public MotorcycleCrashPoints[] newArray(int size) {
            return new MotorcycleCrashPoints[size];
        }
    };

    /**
     * Does not build the default list; restoring the points from the parcel is left to
     * BaseCrashPoints(Parcel).
     */
    public MotorcycleCrashPoints(Parcel in) {
        super(in);
    }

}
