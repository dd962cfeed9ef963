/*
 * One selectable crash point: a view id used to find it, a position number reported when it is
 * checked, and the checked flag, all carried through a Parcel.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CrashPoinDetails implements Parcelable {
    private boolean checked ;
    private int position ;
    private int id ;

    /**
     * id is the value setPointChecked looks up; position is what getCheckedPositions reports.
     */
    public CrashPoinDetails(int id, boolean isChecked, int position) {
        setId(id);
        setChecked(isChecked);
        setPosition(position);
    }

    public CrashPoinDetails(Parcel in) {
        // Fields are read in the order checked, position, id, which differs from the constructor's
        // argument order but must match writeToParcel.
        checked = in.readByte() != 0;
        position = in.readInt();
        id = in.readInt();
    }

    public static final Creator<CrashPoinDetails> CREATOR = new Creator<CrashPoinDetails>() {
        @Override
        public CrashPoinDetails createFromParcel(Parcel in) {
            return new CrashPoinDetails(in);
        }

        @Override
        public CrashPoinDetails[] newArray(int size) {
            return new CrashPoinDetails[size];
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * BaseCrashPoints.setPointChecked calls this to toggle a point after matching its id.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getPosition() {
        return position;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // checked is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(id);
    }
}
