/*
 * Color entry with a string id and localized names. It can be built from JSON or from a Parcel,
 * and turned back into a JSON object with the same keys.
 */
package bg.generali.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorData extends LocalizedName implements Parcelable {
    private String id ;

    public ColorData( JSONObject jsonObject ) {
        super( jsonObject );
        id = "" ;
        if ( jsonObject != null ) {
            id = jsonObject.optString( "Id" );
            // An entry without an Id is blanked entirely, so the name and nameEn values the
            // superclass read are cleared too.
            if ( id.length() == 0 ) {
                id = "" ;
                name = "" ;
                nameEn = "" ;
            }
        }
    }

    /**
     * Writes Id, Name and NameEn; if a put fails, the partial object is dropped and an empty one
     * is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "Id", id);
            jsonObject.put( "Name", name);
            jsonObject.put( "NameEn", nameEn);
        }catch (JSONException e){
            e.printStackTrace();
            return new JSONObject();
        }
        return jsonObject ;
    }

    public ColorData(Parcel in) {
        // The names are read from the parcel after the superclass constructor, replacing what it
        // set.
        super(null);
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
    }

    public static final Creator<ColorData> CREATOR = new Creator<ColorData>() {
        @Override
        public ColorData createFromParcel(Parcel in) {
            return new ColorData(in);
        }

        @Override
        public ColorData[] newArray(int size) {
            return new ColorData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
    }
}
