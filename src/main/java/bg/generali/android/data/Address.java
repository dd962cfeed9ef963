/*
 * Holds one address record built either from a JSON object or from a Parcel, and writes itself
 * back to a Parcel in the same field order the Parcel constructor reads.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Address implements Parcelable {

    private int location ;
    private int province ;
    private String locationAddress = "" ;
    private boolean isDefault = true ;
    private int id = -1 ;

    /**
     * Missing keys give 0 for Location and Province, an empty string for LocationAddress and false
     * for Default, while a missing Id gives -1, the same as the field default.
     */
    public Address( JSONObject jsonObject) {
        location = (jsonObject.optInt( "Location" ));
        locationAddress = jsonObject.optString( "LocationAddress" );
        isDefault = jsonObject.optBoolean( "Default" );
        province = jsonObject.optInt( "Province" );
        id = jsonObject.optInt( "Id", -1);
    }

    public Address(Parcel in) {
        location = in.readInt();
        province = in.readInt();
        locationAddress = in.readString();
        // The boolean travels as one byte, 1 for true, matching writeToParcel.
        isDefault = in.readByte() != 0;
        id = in.readInt();
    }

    public int getLocation() {
        return location;
    }



    public String getLocationAddress() {
        return locationAddress;
    }

    public int getProvince() {
        return province;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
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
        dest.writeInt(location);
        dest.writeInt(province);
        dest.writeString(locationAddress);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeInt(id);
    }
}
