/*
 * City record with location, location type and province ids plus the inherited localized names,
 * created from JSON or a Parcel and written back in the same field order.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class City  extends LocalizedName implements Parcelable {

    private int locationId ;
    private int locationType ;
    private int provinceId ;

    public City( JSONObject jsonObject) {
        super(jsonObject);
        // jsonObject must not be null, since optInt is called on it directly; each missing key
        // yields 0.
        locationId = jsonObject.optInt( "LocationId" );
        locationType = jsonObject.optInt( "LocationType" );
        provinceId = jsonObject.optInt( "ProvinceId" );
    }

    public City(Parcel in) {
        // The name fields come from the parcel after the superclass constructor runs, overwriting
        // what it set.
        super(null);
        locationId = in.readInt();
        locationType = in.readInt();
        provinceId = in.readInt();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int getLocationId() {
        return locationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationId);
        dest.writeInt(locationType);
        dest.writeInt(provinceId);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
