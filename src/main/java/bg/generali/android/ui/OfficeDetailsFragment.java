/*
 * Shows one office's name, location, address, optional description, coordinates and phone numbers,
 * and offers actions to open the office map, call the office or get directions. setup must be
 * called before the view is created to supply the office, the full office list and the title
 * resource. onSaveInstanceState and onCreate carry those same three values across recreation.
 * Tapping the coordinates or the title bar opens OfficeMapFragment zoomed to this office. Tapping
 * the phone row dials one number or asks which to call, and the navigate button builds a Google
 * Maps directions link from the last known device location.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.Office;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.PhoneCaller;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class OfficeDetailsFragment extends BaseFragment implements
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The list is only forwarded to the map screen; office is the one shown here.
     */
    private ArrayList<Office> officeList;
    private Office office;
    private int titleResId;
    /**
     * Index into the phone array chosen in the call dialog. It is reset to 0 each time the dialog
     * opens, matching the dialog's preselected first item.
     */
    private int selectedPhone = 0;

    /**
     * Left empty; nothing in this fragment reacts to connection changes.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    private void openOfficeMap() {
        OfficeMapFragment officeMapFragment = new OfficeMapFragment();
        officeMapFragment.setOfficesAndZoom(host, officeList, office.getLocation());

        host.showFragment(officeMapFragment);
    }

    /**
     * Splits decimal degrees into whole degrees, minutes and seconds by taking the fractional part
     * twice and truncating each part. For 42.6977, minutes = 0.6977*60 = 41.862 and seconds =
     * 0.862*60 = 51.72, giving 42°41'51".
     */
    private String formatCoordinate(double coordinate) {
        double minutes = (coordinate % 1) * 60;
        return (int) coordinate + "\u00B0" + (int) minutes + "'"
                + (int) ((minutes % 1) * 60) + "\"";
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * opens phone dialer with selected mobile number
     */
    private void callOffice() {
        final PhoneCaller caller = new PhoneCaller(getActivity());

        // With several numbers the user chooses from a single-choice dialog; with exactly one,
        // that number is dialled at once.
        if (office.getContacts().size() > 1) {
            String[] contactList = new String[office.getContacts().size()];
            // toArray fills the pre-sized array it is given, so contactList and phoneNumberArray
            // refer to the same array. It is final so the button listener can read it.
            office.getContacts().toArray(contactList);
            final String[] phoneNumberArray = contactList;

            if (phoneNumberArray != null) {
                selectedPhone = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.select_phone_number));
                builder.setSingleChoiceItems(phoneNumberArray, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedPhone = which;
                            }
                        });
                builder.setPositiveButton(getString(R.string.call),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // selectedPhone is read when Call is pressed, so the last radio
                                // item tapped decides the number.
                                caller.call(phoneNumberArray[selectedPhone]);
                            }
                        });
                builder.create().show();
            }

        } else {
            caller.call(office.getContacts().get(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.office_details, null);
        v.findViewById(R.id.button_titlebar).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.fragment_title))
                .setText(titleResId);

        ((TextView) v.findViewById(R.id.office_name)).setText(office
                .getName());
        ((TextView) v.findViewById(R.id.location)).setText(office
                .getLocationName());
        ((TextView) v.findViewById(R.id.policy_date_property))
                .setText(office.getAddress());
        // A description that is null, empty or the literal text "null" hides both the description
        // row and its separator.
        if (office.getDescription() == null
                || office.getDescription().length() == 0
                || office.getDescription().equals("null")) {
            v.findViewById(R.id.description_layout).setVisibility(View.GONE);
            v.findViewById(R.id.description_separator)
                    .setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.description_layout).setVisibility(
                    View.VISIBLE);
            v.findViewById(R.id.description_separator).setVisibility(
                    View.VISIBLE);
            ((TextView) v.findViewById(R.id.description)).setText(office
                    .getDescription());
        }

        // build gps string
        String gpsText = formatCoordinate(office.getLocation().latitude)
                + getActivity().getString(R.string.n);
        gpsText += " ";
        gpsText += formatCoordinate(office.getLocation().longitude)
                + getActivity().getString(R.string.e);
        ((TextView) v.findViewById(R.id.gps)).setText(gpsText);

        v.findViewById(R.id.gps_layout).setOnClickListener(this);
        v.findViewById(R.id.officeNavigateTo).setOnClickListener(this);

        // string for office phone numbers
        String phoneText = "";
        // One number is shown as is. Several are joined with ", " and no trailing separator, so
        // [A, B, C] gives "A, B, C". With none, the text stays empty.
        if (office.getContacts().size() == 1) {
            phoneText = office.getContacts().get(0);
        } else {
            for (int i = 0; i < office.getContacts().size(); i++) {
                phoneText = phoneText + office.getContacts().get(i);

                if (i < office.getContacts().size() - 1) {
                    phoneText = phoneText + ", ";
                }
            }
        }
        ((TextView) v.findViewById(R.id.phone)).setText(phoneText);

        // Without contacts the row gets no listener, so callOffice never reads from an empty
        // list.
        if (office.getContacts().size() > 0) {
            v.findViewById(R.id.officeMobileNumberLayout).setOnClickListener(
                    this);
        }

        return v;
    }

    /**
     * Restores what setup provided; the keys must match those written in onSaveInstanceState
     * exactly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            office = (Office) savedInstanceState.getParcelable("office");
            officeList = savedInstanceState.getParcelableArrayList("officeslList");
            titleResId = savedInstanceState.getInt("titleResId");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    /**
     * Must be called before the fragment is shown, because onCreateView reads office and
     * titleResId without checks.
     */
    public void setup(FragmentNavigator host,
                      ArrayList<Office> officeList, Office office, int titleResId) {
        this.officeList = officeList;
        this.titleResId = titleResId;
        super.setHost(host);
        this.office = office;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("office", office);
        savedInstanceState.putParcelableArrayList("officeslList", officeList);
        savedInstanceState.putInt("titleResId", titleResId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gps_layout:
            case R.id.button_titlebar:
                openOfficeMap();
                break;
            case R.id.officeMobileNumberLayout:
                callOffice();
                break;
            case R.id.officeNavigateTo:
                // Asks the fused location provider for its last known fix through googleApiClient.
                // A null result, such as when no fix is available yet, shows a toast instead of
                // starting navigation.
                Location lastLocation = LocationServices.FusedLocationApi
                        .getLastLocation(googleApiClient);
                if (lastLocation != null) {
                    String destinationLatitude = Double.toString(office
                            .getLocation().latitude);
                    String destinationLongitude = Double.toString(office
                            .getLocation().longitude);
                    String myLatitude = Double.toString(lastLocation
                            .getLatitude());
                    String myLongitude = Double.toString(lastLocation
                            .getLongitude());
                    // Builds a maps URL with saddr set to the device position and daddr set to the
                    // office, both as plain decimal latitude,longitude pairs. Whichever app
                    // handles ACTION_VIEW for this link opens the route.
                    startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    + myLatitude + "," + myLongitude + "&daddr="
                                    + destinationLatitude
                                    + "," + destinationLongitude)));
                } else {
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.unable_to_get_current_location_),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
