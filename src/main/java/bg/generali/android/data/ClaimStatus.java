/*
 * Claim status entry whose check date arrives as a timestamp string and is stored already
 * reformatted as a date with hours and minutes. It round-trips through a Parcel in a fixed field
 * order.
 */
package bg.generali.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ClaimStatus implements Parcelable {
    private int id ;
    private String claimsStatus ;
    private int type ;
    private String checkDate ;

    @SuppressLint("SimpleDateFormat")
    public ClaimStatus( JSONObject jsonObject) {
        // A missing Id or Type gives 0.
        id = jsonObject.optInt( "Id");
        claimsStatus = jsonObject.optString( "ClaimsStatus" );
        type = jsonObject.optInt( "Type" );
        // Input of the form yyyy-MM-ddTHH:mm:ss is output as yyyy-MM-dd HH:mm, so the seconds are
        // dropped.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A missing CheckDate gives an empty string, which then fails to parse.
        String datedb = jsonObject.optString( "CheckDate" );
        Date date = null ;
        // When parsing fails, the exception is only printed and checkDate stays null, so
        // getCheckDate can return null.
        try {
            date = inputFormat.parse(datedb);
            checkDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public ClaimStatus(Parcel in) {
        id = in.readInt();
        claimsStatus = in.readString();
        type = in.readInt();
        // checkDate is read back exactly as it was stored, already formatted, so no parsing
        // happens here.
        checkDate = in.readString();
    }

    public static final Creator<ClaimStatus> CREATOR = new Creator<ClaimStatus>() {
        @Override
        public ClaimStatus createFromParcel(Parcel in) {
            return new ClaimStatus(in);
        }

        @Override
        public ClaimStatus[] newArray(int size) {
            return new ClaimStatus[size];
        }
    };

    public int getId() {
        return id;
    }


    public String getClaimsStatus() {
        return claimsStatus;
    }



    public String getCheckDate() {
        return checkDate;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(claimsStatus);
        dest.writeInt(type);
        dest.writeString(checkDate);
    }
}
