/*
 * Models one office received from the server as a JSON object, and lets it travel between Android
 * components as a Parcelable. The JSON constructor copies fields with opt* calls, so missing keys
 * become 0 or empty strings rather than exceptions, and it keeps only contacts of type 1 or 2. The
 * getters for name, address, description and location name choose between the local text and the
 * "En" text through the shared LocaleManager. Priority is set from outside with setPriority, and
 * compareTo sorts by it.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import bg.generali.android.ui.util.LocaleManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Office implements Parcelable, Comparable {

    private int id;

    private String description;
    private String name;
    private String nameEn;
    private int zipCode;
    private String locationName;
    private String locationNameEn;
    private String address;
    private String addressEn;
    private String descriptionEn;

    private int priority;
    private LatLng location;

    /**
     * Created at declaration so that both constructors can add to it; the parcel constructor
     * relies on this because readStringList fills an existing list.
     */
    private ArrayList<String> contacts = new ArrayList<>();

    public Office(JSONObject office) {
        setId(office.optInt("Id"));
        setName(office.optString("Name"));
        setNameEn(office.optString("NameEn"));
        setZipCode(office.optInt("ZipCode"));
        setLocationName(office.optString("LocationName"));
        setLocationNameEn(office.optString("LocationNameEn"));
        setAddress(office.optString("Address"));
        setAddressEn(office.optString("AddressEn"));
        setDescription(office.optString("Description"));
        setDescriptionEn(office.optString("DescriptionEn"));
        // optDouble yields NaN when a coordinate key is missing or not numeric, and that value
        // goes into the LatLng unchanged.
        double lat = office.optDouble("Latitude");
        double lng = office.optDouble("Longitude");
        LatLng location = new LatLng(lat, lng);
        setLocation(location);

        // Offices built from JSON start at -1 until a caller assigns a priority.
        priority = -1;

        if (office.has("Contacts")) {
            JSONArray contacts = office.optJSONArray("Contacts");

            if (contacts != null) {

                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.optJSONObject(i);

                    // Only contacts with ContactType 1 or 2 are kept, and only their Contact
                    // string, in the order they appear in the array.
                    if (contact.optInt("ContactType") == 1 || contact.optInt("ContactType") == 2) {
                        this.contacts.add(contact.optString("Contact"));
                    }
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((Office) o);
    }

    /**
     * Orders by priority, lowest first: priority 3 against 5 returns -1, so a sort puts the office
     * with 3 first, and equal priorities return 0.
     */
    public int comparePriority(Office office) {
        if (this.priority > office.priority) {
            return 1;
        } else if (this.priority < office.priority) {
            return -1;
        } else {
            return 0;
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    // The "En" value is used unless the language is 2 or no such value is set
    public String getLocationName() {
        return LocaleManager.getInstance().getLanguage() != 2 && !TextUtils.isEmpty(locationNameEn) ? locationNameEn : locationName;
    }

    public void setZipCode(int zipCode) {
        this.zipCode = zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Uses the same language rule as getLocationName, here choosing between addressEn and address.
     */
    public String getAddress() {
        return LocaleManager.getInstance().getLanguage() != 2 && !TextUtils.isEmpty(addressEn) ? addressEn : address;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return LocaleManager.getInstance().getLanguage() != 2 && !TextUtils.isEmpty(descriptionEn) ? descriptionEn : description;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getPriority() {
        return priority;
    }

    public void setAddressEn(String addressEn) {
        this.addressEn = addressEn;
    }

    /**
     * Uses the same rule again, falling back to name when nameEn is empty or the language is 2.
     */
    public String getName() {
        return LocaleManager.getInstance().getLanguage() != 2 && !TextUtils.isEmpty(nameEn) ? nameEn : name;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public ArrayList<String> getContacts() {
        return contacts;
    }

    public void setLocationNameEn(String locationNameEn) {
        this.locationNameEn = locationNameEn;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of fields written here must match the read order in Office(Parcel) exactly,
        // and any new field has to go into both places at the same position.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(zipCode);
        parcel.writeString(locationName);
        parcel.writeString(address);
        parcel.writeString(description);
        parcel.writeParcelable(location, flags);
        parcel.writeInt(priority);
        parcel.writeString(nameEn);
        parcel.writeString(locationNameEn);
        parcel.writeString(descriptionEn);
        parcel.writeString(addressEn);
        parcel.writeStringList(contacts);
    }

    public static final Parcelable.Creator<Office> CREATOR = new Parcelable.Creator<Office>() {

        @Override
        public Office createFromParcel(Parcel parcel) {
            return new Office(parcel);
        }

        @Override
        public Office[] newArray(int size) {
            return new Office[size];
        }

    };

    public Office(Parcel in) {
        id = in.readInt();
        name = in.readString();
        zipCode = in.readInt();
        locationName = in.readString();
        address = in.readString();
        description = in.readString();
        // The LatLng class loader is passed so that the nested Parcelable can be resolved.
        location = in.readParcelable(LatLng.class.getClassLoader());
        priority = in.readInt();
        nameEn = in.readString();
        locationNameEn = in.readString();
        descriptionEn = in.readString();
        addressEn = in.readString();
        // Reads into the list created at declaration, so contacts is also non-null after a parcel
        // restore.
        in.readStringList(contacts);
    }
}
