/*
 * Extends VehicleBrand with a free-text BrandOther value, converts itself back to a JSON object
 * with toJson, and parcels its four string fields.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyBrand extends VehicleBrand implements Parcelable {

    private String brandOther;

    public PolicyBrand(JSONObject brand) {
        super(brand);

        if (brand != null) {
            brandOther = brand.optString("BrandOther");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is brandOther, name, nameEn, code, and PolicyBrand(Parcel) must read in
        // the same order.
        parcel.writeString(brandOther);
        parcel.writeString(name);
        parcel.writeString(nameEn);
        parcel.writeString(code);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        // The code field goes out under the "Id" key; with org.json, putting a null value removes
        // the key, so an unset brandOther is simply absent.
        try {
            jsonObject.put("BrandOther", brandOther);
            jsonObject.put("Id", code);
            jsonObject.put("Name", name);
            jsonObject.put("NameEn", nameEn);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
        return jsonObject;
    }


    public static final Parcelable.Creator<PolicyBrand> CREATOR = new Parcelable.Creator<PolicyBrand>() {

        @Override
        public PolicyBrand createFromParcel(Parcel parcel) {
            return new PolicyBrand(parcel);
        }

        @Override
        public PolicyBrand[] newArray(int size) {
            return new PolicyBrand[size];
        }

    };

    public PolicyBrand(Parcel in) {
        // The parent gets no JSON here; the four fields are then assigned from the parcel.
        super(null);
        brandOther = in.readString();
        name = in.readString();
        nameEn = in.readString();
        code = in.readString();

    }
}
