/*
 * Pairs a vehicle with a policy from one JSON response and keeps both as nested Parcelables in a
 * fixed order.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MobilePolicy implements Parcelable {

    private Vehicle vehicle ;
    private Policy policy ;

    public MobilePolicy( JSONObject jsonObject ) {
        // The vehicle comes from the nested Vehicle object, while the policy is built from the
        // whole top-level object; optJSONObject gives null when the key is absent or not an
        // object.
        vehicle = new Vehicle( jsonObject.optJSONObject( "Vehicle" ) );
        policy = new Policy( jsonObject );
    }

    private MobilePolicy(Parcel in) {
        // policy is read before vehicle, the order writeToParcel writes them, which differs from
        // the order in the JSON constructor.
        policy = in.readParcelable( Policy.class.getClassLoader() );
        vehicle = in.readParcelable( Vehicle.class.getClassLoader() );
    }

    public static final Creator<MobilePolicy> CREATOR = new Creator<MobilePolicy>() {
        @Override
        public MobilePolicy createFromParcel(Parcel in) {
            return new MobilePolicy(in);
        }

        @Override
        public MobilePolicy[] newArray(int size) {
            return new MobilePolicy[size];
        }
    };

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Policy getPolicy() {
        return policy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(policy , flags);
        dest.writeParcelable(vehicle, flags);
    }
}
