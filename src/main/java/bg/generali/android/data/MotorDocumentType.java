/*
 * Motor document type with an integer id and inherited localized names, built from JSON or a
 * Parcel.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MotorDocumentType extends LocalizedName implements Parcelable {
    protected int id ;

    public MotorDocumentType(JSONObject jsonObject) {

        super(jsonObject);
        // The id stays 0 when jsonObject is null or has no Id key.
        id = 0 ;
        if ( jsonObject != null ) {
            id = jsonObject.optInt( "Id" );
        }
    }

    public MotorDocumentType(Parcel in) {
        // The names come from the parcel after the superclass constructor runs, replacing what it
        // set.
        super(null);
        id = in.readInt();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<MotorDocumentType> CREATOR = new Creator<MotorDocumentType>() {
        @Override
        public MotorDocumentType createFromParcel(Parcel in) {
            return new MotorDocumentType(in);
        }

        @Override
        public MotorDocumentType[] newArray(int size) {
            return new MotorDocumentType[size];
        }
    };

    public int getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, nameEn matches the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
