/*
 * Place entry with a name, vicinity, phone and map coordinates taken from a JSON result, plus a
 * sort order that callers set later. compareTo orders only by sortOrder, so sorted lists follow
 * the rank that callers assign.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalData implements Parcelable, Comparable {
    private LatLng latLng ;
    private String name ;
    private String vicinity ;
    private String phone ;
    private int sortOrder ;

    public HospitalData( JSONObject jsonObject) {
        name = jsonObject.optString( "name" );
        vicinity = jsonObject.optString( "vicinity" );
        phone = jsonObject.optString( "phone" );
        // Coordinates default to 0,0 when geometry or location is missing, because getJSONObject
        // throws and the exception is only printed.
        double lat = 0.0D ;
        double lng = 0.0D ;
        try {
            JSONObject location = jsonObject.getJSONObject( "geometry" ).getJSONObject( "location" );
            // A missing lat or lng key inside location also falls back to 0.
            lng = location.optDouble( "lng", 0.0D );
            lat = location.optDouble( "lat", 0.0D );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        latLng = new LatLng(lat, lng);
        // -1 is the rank until setSortOrder is called.
        sortOrder = -1 ;

    }

    public HospitalData(Parcel in) {
        name = in.readString();
        vicinity = in.readString();
        phone = in.readString();
        // LatLng is restored with its own class loader, in the slot after the three strings where
        // writeToParcel puts it.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        sortOrder = in.readInt();
    }

    public static final Creator<HospitalData> CREATOR = new Creator<HospitalData>() {
        @Override
        public HospitalData createFromParcel(Parcel in) {
            return new HospitalData(in);
        }

        @Override
        public HospitalData[] newArray(int size) {
            return new HospitalData[size];
        }
    };

    public int compareRank(HospitalData otherHospital) {
        // Returns 1, -1 or 0 by comparing ranks; for example, ranks 3 and 5 give -1, so the lower
        // rank sorts first.
        return sortOrder > otherHospital.sortOrder ? 1 : sortOrder < otherHospital.sortOrder ? -1 : 0 ;
    }

    public String getName() {
        return name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast, so it must be a HospitalData.
        return compareRank((HospitalData) another);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(vicinity);
        dest.writeString(phone);
        dest.writeParcelable(latLng, flags);
        dest.writeInt(sortOrder);
    }
}
