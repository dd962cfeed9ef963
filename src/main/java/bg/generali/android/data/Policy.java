/*
 * Builds an insurance policy from a server JSON object, or restores one from a Parcel. The JSON
 * constructor copies plain strings, converts the three dates from the server timestamp pattern
 * into a short display string with formatDate, and wraps nested objects in InsuranceType,
 * OwnerInfo, HolderInfo and Installments. The dates are stored only in display form, so they are
 * parceled and returned already formatted.
 */
package bg.generali.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy implements Parcelable {

    private String company = "";
    private String informationSystem = "";
    private String idp = "";
    private String representation = "";
    private String generalRepresentation = "";
    private String upn = "";

    private String contractDate = null;
    private String commencingDate = null;
    private String expiringDate = null;
    private InsuranceType insuranceType = null;
    private String policyStatus = "";

    private OwnerInfo owner = null;
    private HolderInfo holder = null;

    private ArrayList<Installments> installments = new ArrayList<>();

    /**
     * These are per-instance formatters; field initializers run before the constructor body, so
     * they already exist when the JSON constructor calls formatDate.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Turns the parsed date into day.month.two-digit-year, hour:minute, dropping the seconds of
     * the server value.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yy, HH:mm");


    public Policy(JSONObject policyJSON) {
        company = policyJSON.optString("Company");
        informationSystem = policyJSON.optString("InformationSystem");
        idp = policyJSON.optString("IDP");
        generalRepresentation = policyJSON.optString("GeneralRepresentation");
        representation = policyJSON.optString("Representation");
        upn = policyJSON.optString("UPN");
        contractDate = formatDate(policyJSON.optString("ContractDate"));
        commencingDate = formatDate(policyJSON.optString("CommencingDate"));
        expiringDate = formatDate(policyJSON.optString("ExpiringDate"));
        // optJSONObject yields null when a key is missing or is not an object, and that null is
        // passed on to these constructors as is.
        insuranceType = new InsuranceType(policyJSON.optJSONObject("InsuranceType"));
        policyStatus = policyJSON.optString("PolicyStatus");
        owner = new OwnerInfo(policyJSON.optJSONObject("Owner"));
        holder = new HolderInfo(policyJSON.optJSONObject("Holder"), true);
        installments = new ArrayList<>();

        // Each array element is cast to JSONObject. An element whose read throws JSONException is
        // logged and skipped, and the rest are still added.
        JSONArray installments = policyJSON.optJSONArray("Installments");
        if (installments != null) {
            for (int i = 0; i < installments.length(); i++) {
                try {
                    this.installments.add(new Installments((JSONObject) installments.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns an empty string when the input does not parse, which includes a missing date because
     * optString gives an empty string then. The server pattern has no zone, so parsing uses the
     * device's default time zone.
     */
    private String formatDate(String date) {
        String stringDate = "";

        try {

            Date parsedDate = serverDateFormat.parse(date);

            stringDate = displayDateFormat.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return stringDate;
    }

    public String getUpn() {
        return upn;
    }

    public String getContractDate() {
        return contractDate;
    }

    public String getCommencingDate() {
        return commencingDate;
    }

    public String getExpiringDate() {
        return expiringDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public InsuranceType getInsuranceType() {
        return insuranceType;
    }

    public OwnerInfo getOwner() {
        return owner;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in Policy(Parcel) field for field; nested
        // objects use writeParcelable and the installments use writeTypedList.
        parcel.writeString(company);
        parcel.writeString(informationSystem);
        parcel.writeString(idp);
        parcel.writeString(representation);
        parcel.writeString(generalRepresentation);
        parcel.writeString(upn);
        parcel.writeString(contractDate);
        parcel.writeString(commencingDate);
        parcel.writeString(expiringDate);
        parcel.writeParcelable(insuranceType, flags);
        parcel.writeString(policyStatus);
        parcel.writeParcelable(owner, flags);
        parcel.writeParcelable(holder, flags);
        parcel.writeTypedList(installments);
    }

    public static final Parcelable.Creator<Policy> CREATOR = new Parcelable.Creator<Policy>() {

        @Override
        public Policy createFromParcel(Parcel parcel) {
            return new Policy(parcel);
        }

        @Override
        public Policy[] newArray(int size) {
            return new Policy[size];
        }

    };

    public Policy(Parcel in) {
        company = in.readString();
        informationSystem = in.readString();
        idp = in.readString();
        representation = in.readString();
        generalRepresentation = in.readString();
        upn = in.readString();
        contractDate = in.readString();
        commencingDate = in.readString();
        expiringDate = in.readString();
        // Each nested Parcelable is read with its own class's loader.
        insuranceType = in.readParcelable(InsuranceType.class.getClassLoader());
        policyStatus = in.readString();
        owner = in.readParcelable(OwnerInfo.class.getClassLoader());
        holder = in.readParcelable(HolderInfo.class.getClassLoader());
        // Appends into the list created at declaration, using Installments.CREATOR to build each
        // entry.
        in.readTypedList(installments, Installments.CREATOR);
    }

}
