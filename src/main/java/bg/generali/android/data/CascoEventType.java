/*
 * Event type with an id and an abbreviation on top of the inherited localized names, created from
 * JSON or from a Parcel.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CascoEventType extends LocalizedName implements Parcelable {

    protected String id ;
    private String abbreviation ;
    public CascoEventType( JSONObject jsonObject ) {
        super(jsonObject);
        // Empty strings are the values kept when jsonObject is null.
        id = "" ;
        abbreviation = "" ;
        // Missing keys also give empty strings, because optString returns an empty string for an
        // absent key.
        if (jsonObject != null) {
            abbreviation = jsonObject.optString("Abbreviation");
            id = jsonObject.optString("Id");
        }

    }

    public CascoEventType(Parcel in) {
        // The inherited name and nameEn fields are read from the parcel below, after the
        // superclass constructor has run, so they replace whatever it set.
        super(null);
        id = in.readString();
        abbreviation = in.readString();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<CascoEventType> CREATOR = new Creator<CascoEventType>() {
        @Override
        public CascoEventType createFromParcel(Parcel in) {
            return new CascoEventType(in);
        }

        @Override
        public CascoEventType[] newArray(int size) {
            return new CascoEventType[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, abbreviation, name, nameEn must match the Parcel constructor.
        dest.writeString(id);
        dest.writeString(abbreviation);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
