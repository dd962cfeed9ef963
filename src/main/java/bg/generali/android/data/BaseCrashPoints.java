/*
 * Keeps a list of selectable crash points for subclasses. Callers toggle points by id and read
 * back the positions of the checked ones, and the list is parceled as a typed list.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public abstract class BaseCrashPoints implements Parcelable {

    private ArrayList<CrashPoinDetails> points = new ArrayList<>();

    protected BaseCrashPoints() {
    }

    protected BaseCrashPoints(Parcel in) {
        // Fills the list created by the field initializer, so subclasses that call super(in) get
        // their points back without calling setPoints.
        in.readTypedList(points, CrashPoinDetails.CREATOR);
    }

    public ArrayList<CrashPoinDetails> getPoints() {
        return points;
    }

    /**
     * Marks only the first point with a matching id; an unknown id changes nothing.
     */
    public void setPointChecked(int id, boolean checked) {
        for (int j = 0; j < points.size(); j++) {
            if (points.get(j).getId() == id) {
                points.get(j).setChecked(checked);
                return;
            }
        }
    }

    public void setPoints(ArrayList<CrashPoinDetails> points) {
        // Stores the given list itself, so later changes made through either reference are seen by
        // both.
        this.points = points;
    }

    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> checkedPositions = new ArrayList<>();

        for (CrashPoinDetails crashPoinDetails : points) {
            if (crashPoinDetails.isChecked()) {
                checkedPositions.add(crashPoinDetails.getPosition());
            }
        }

        return checkedPositions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(points);
    }
}
