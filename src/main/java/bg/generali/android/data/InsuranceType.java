/*
 * Insurance type with an integer id and inherited localized names, built from JSON or a Parcel.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InsuranceType extends LocalizedName implements Parcelable {
    private int id ;

    public InsuranceType( JSONObject jsonObject ) {
        super(jsonObject);
        // The id is 0 for a null jsonObject and for a missing Id key.
        id = 0 ;
        if ( jsonObject != null ) {
            id = jsonObject.optInt( "Id");
        }
    }

    public InsuranceType(Parcel in) {
        // The names are read from the parcel after the superclass constructor, replacing what it
        // set.
        super(null);
        id = in.readInt();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<InsuranceType> CREATOR = new Creator<InsuranceType>() {
        @Override
        public InsuranceType createFromParcel(Parcel in) {
            return new InsuranceType(in);
        }

        @Override
        public InsuranceType[] newArray(int size) {
            return new InsuranceType[size];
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
        // id, name and nameEn must stay in the order the Parcel constructor reads them.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
