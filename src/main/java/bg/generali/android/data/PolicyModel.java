/*
 * Extends VehicleModel with a free-text ModelOther value, converts itself back to a JSON object
 * with toJson together with its brand id, and parcels its five string fields.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyModel extends VehicleModel implements Parcelable {

    private String modelOther;

    public PolicyModel(JSONObject model) {
        super(model);

        if (model != null) {
            modelOther = model.optString("ModelOther");
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // brandId goes out as "VehicleBrandId" and code as "Id"; with org.json, a null value
            // removes its key instead of writing null.
            jsonObject.put("VehicleBrandId", brandId);
            jsonObject.put("ModelOther", modelOther);
            jsonObject.put("Id", code);
            jsonObject.put("Name", name);
            jsonObject.put("NameEn", nameEn);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order differs from PolicyBrand: it is modelOther, brandId, code, name, nameEn, and
        // PolicyModel(Parcel) reads exactly this order.
        parcel.writeString(modelOther);
        parcel.writeString(brandId);
        parcel.writeString(code);
        parcel.writeString(name);
        parcel.writeString(nameEn);
    }

    public static final Parcelable.Creator<PolicyModel> CREATOR = new Parcelable.Creator<PolicyModel>() {

        @Override
        public PolicyModel createFromParcel(Parcel parcel) {
            return new PolicyModel(parcel);
        }

        @Override
        public PolicyModel[] newArray(int size) {
            return new PolicyModel[size];
        }

    };

    public PolicyModel(Parcel in) {
        // No JSON is given to the parent; all five fields are assigned from the parcel afterwards.
        super(null);
        modelOther = in.readString();
        brandId = in.readString();
        code = in.readString();
        name = in.readString();
        nameEn = in.readString();
    }

}
