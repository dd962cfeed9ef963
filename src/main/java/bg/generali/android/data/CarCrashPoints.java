/*
 * Builds the fixed crash-point grid for a car: fifteen points in five rows of three, each tied to
 * a view id and a numbered position, with checked state handled by BaseCrashPoints.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import bg.generali.android.R;

import java.util.ArrayList;

public class CarCrashPoints extends BaseCrashPoints implements Parcelable {

    public CarCrashPoints() {
        ArrayList<CrashPoinDetails> points = new ArrayList<CrashPoinDetails>();

        // Positions 1 to 12 run around the edge: 1 at the top middle, 2 to 6 down the right
        // column, 7 at the bottom middle and 8 to 12 up the left column, while the middle cells of
        // rows 2 to 4 get 13, 14 and 15.
        points.add(new CrashPoinDetails(R.id.car_row_1_left, false, 12));
        points.add(new CrashPoinDetails(R.id.car_row_1_middle, false, 1));
        points.add(new CrashPoinDetails(R.id.car_row_1_right, false, 2));

        points.add(new CrashPoinDetails(R.id.car_row_2_left, false, 11));
        points.add(new CrashPoinDetails(R.id.car_row_2_middle, false, 13));
        points.add(new CrashPoinDetails(R.id.car_row_2_right, false, 3));

        points.add(new CrashPoinDetails(R.id.car_row_3_left, false, 10));
        // For example, checking the point with id car_row_3_middle makes getCheckedPositions
        // report 14.
        points.add(new CrashPoinDetails(R.id.car_row_3_middle, false, 14));
        points.add(new CrashPoinDetails(R.id.car_row_3_right, false, 4));

        points.add(new CrashPoinDetails(R.id.car_row_4_left, false, 9));
        points.add(new CrashPoinDetails(R.id.car_row_4_middle, false, 15));
        points.add(new CrashPoinDetails(R.id.car_row_4_right, false, 5));

        points.add(new CrashPoinDetails(R.id.car_row_5_left, false, 8));
        points.add(new CrashPoinDetails(R.id.car_row_5_middle, false, 7));
        points.add(new CrashPoinDetails(R.id.car_row_5_right, false, 6));

        // Replaces the base list, which setPointChecked and getCheckedPositions then use.
        super.setPoints(points);
    }

    public CarCrashPoints(Parcel in) {
        // Points come only from the parcel here; the fifteen-entry default list is not built.
        super(in);
    }

    public static final Creator<CarCrashPoints> CREATOR = new Creator<CarCrashPoints>() {
        @Override
        public CarCrashPoints createFromParcel(Parcel in) {
            return new CarCrashPoints(in);
        }

        @Override
        public CarCrashPoints[] newArray(int size) {
            return new CarCrashPoints[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
