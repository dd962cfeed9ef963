/*
 * Holds a holder's identity and contact details, filled from a JSON object, from a Parcel, or
 * field by field through setters. The numeric PinType code from JSON is mapped to PinType
 * constants. The pin type is parceled as a nested Parcelable, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HolderInfo implements Parcelable {

    /**
     * String fields start empty, so the no-argument constructor and a null jsonObject leave no
     * null strings; only pinType starts null.
     */
    private String customerId = "" ;
    private PinType pinType ;
    private String pin = "" ;
    private String firstName = "" ;
    private String middleName = "" ;
    private String lastName = "" ;
    private String address = "" ;
    private String email = "" ;
    private String mobilePhone = "" ;
    private int location = 0 ;

    /**
     * Gives an empty holder for callers to fill through the setters.
     */
    public HolderInfo() {
    }

    /**
     * A null jsonObject leaves every field at its initial value.
     */
    public HolderInfo( JSONObject jsonObject , boolean backFromBack) {
        if ( jsonObject != null ) {
            customerId = jsonObject.optString( "CustomerId" );
            // Codes 1, 2 and 3 map to EGN, PNF and EIK; a missing key gives 0, and 0 or any other
            // code leaves pinType null.
            int pinType = jsonObject.optInt( "PinType" );
            switch ( pinType ) {
                case 1:
                    this.pinType = PinType.EGN;
                    break;
                case 2:
                    this.pinType = PinType.PNF;
                    break;
                case 3:
                    this.pinType = PinType.EIK;
                    break;
            }
            // Missing text keys become empty strings and a missing Location becomes 0.
            pin = jsonObject.optString( "Pin" );
            firstName = jsonObject.optString( "FirstName" );
            middleName = jsonObject.optString( "MiddleName" );
            lastName= jsonObject.optString( "LastName" );
            address = jsonObject.optString( "Address" );
            email = jsonObject.optString( "Email" );
            mobilePhone = jsonObject.optString( "MobilePhone" );
            location = jsonObject.optInt( "Location" );
        }
    }

    public HolderInfo(Parcel in) {
        customerId = in.readString();
        // PinType is read with its own class loader and comes back null when null was written.
        pinType = in.readParcelable( PinType.class.getClassLoader() );
        pin = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        address = in.readString();
        email = in.readString();
        mobilePhone = in.readString();
        // location is read last, matching its position at the end of writeToParcel.
        location = in.readInt();
    }

    public static final Creator<HolderInfo> CREATOR = new Creator<HolderInfo>() {
        @Override
        public HolderInfo createFromParcel(Parcel in) {
            return new HolderInfo(in);
        }

        @Override
        public HolderInfo[] newArray(int size) {
            return new HolderInfo[size];
        }
    };

    public PinType getPinType() {
        return pinType;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAddress() {
        return address;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getEmail() {
        return email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        // pinType may be null here, for instance after a JSON code outside 1 to 3, and is written
        // as null.
        dest.writeParcelable(pinType, flags);
        dest.writeString(pin);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(mobilePhone);
        dest.writeInt(location);
    }
}
