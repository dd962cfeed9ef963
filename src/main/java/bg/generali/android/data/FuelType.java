/*
 * Fuel type with a string id and inherited localized names, built from JSON or a Parcel and
 * convertible back to JSON.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelType extends LocalizedName implements Parcelable {
    private String id ;

    public FuelType( JSONObject jsonObject ) {
        super( jsonObject );
        // The id stays empty when jsonObject is null, and a missing Id key also gives an empty
        // string.
        id = "" ;
        if ( jsonObject != null ) {
            id = jsonObject.optString( "Id" );
        }
    }

    /**
     * Produces the keys Id, Name and NameEn; a failed put returns an empty object rather than a
     * partial one.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "Id", id);
            jsonObject.put( "Name", name);
            jsonObject.put( "NameEn", nameEn);
        }catch (JSONException e){
            e.printStackTrace();
            return new JSONObject();
        }
        return jsonObject ;
    }

    public FuelType(Parcel in) {
        // The names are read from the parcel after the superclass constructor, overwriting what it
        // set.
        super(null);
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<FuelType> CREATOR = new Creator<FuelType>() {
        @Override
        public FuelType createFromParcel(Parcel in) {
            return new FuelType(in);
        }

        @Override
        public FuelType[] newArray(int size) {
            return new FuelType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
