/*
 * Defines the fixed set of crash points for a diagram laid out as a three-by-three grid of views:
 * nine points are handed to BaseCrashPoints through setPoints, and parceling is left to the base
 * class.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import bg.generali.android.R;

import java.util.ArrayList;

public class OtherCrashPoints extends BaseCrashPoints {

    public OtherCrashPoints() {
        super();

        ArrayList<CrashPoinDetails> points = new ArrayList<>();
        // The numbers run clockwise around the outer ring, starting at the top middle (1) and
        // ending at the top left (8), and the centre cell gets 9. Every point starts with false.
        points.add(new CrashPoinDetails(R.id.other_row_1_left, false, 8));
        points.add(new CrashPoinDetails(R.id.other_row_1_middle, false, 1));
        points.add(new CrashPoinDetails(R.id.other_row_1_right, false, 2));

        points.add(new CrashPoinDetails(R.id.other_row_2_left, false, 7));
        points.add(new CrashPoinDetails(R.id.other_row_2_middle, false, 9));
        points.add(new CrashPoinDetails(R.id.other_row_2_right, false, 3));

        points.add(new CrashPoinDetails(R.id.other_row_3_left, false, 6));
        points.add(new CrashPoinDetails(R.id.other_row_3_middle, false, 5));
        points.add(new CrashPoinDetails(R.id.other_row_3_right, false, 4));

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

    public static final Parcelable.Creator<OtherCrashPoints> CREATOR = new Parcelable.Creator<OtherCrashPoints>() {

        @Override
        public OtherCrashPoints createFromParcel(Parcel parcel) {
            return new OtherCrashPoints(parcel);
        }

        @Override
        public OtherCrashPoints[] newArray(int size) {
            return new OtherCrashPoints[size];
        }
    };

    /**
     * Restoring the points is left entirely to BaseCrashPoints(Parcel); the grid list from the
     * no-argument constructor is not built here.
     */
    public OtherCrashPoints(Parcel in) {
        super(in);
    }

}
