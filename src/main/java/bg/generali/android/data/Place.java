/*
 * Holds a named place with an address and coordinates, and carries it between components as a
 * Parcelable. Name and address default to empty strings and the coordinates to 0.0 until they are
 * set.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements Parcelable {

    private String name = "";
    private String address = "";
    private double latitude;
    private double longitude;


    public Place() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order name, address, latitude, longitude; Place(Parcel) reads in the same
        // order, so the two must change together.
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

        @Override
        public Place createFromParcel(Parcel parcel) {
            return new Place(parcel);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }

    };

    /**
     * Private, so parcels are turned into Places only through CREATOR.
     */
    private Place(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

}
