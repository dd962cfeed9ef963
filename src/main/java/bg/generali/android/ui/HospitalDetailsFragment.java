/*
 * Shows one medical center's name, vicinity, phone and coordinates in degrees, minutes and
 * seconds, and turns taps into actions. Tapping the phone row places a call, first offering a
 * chooser when the phone text holds several numbers separated by semicolons. The navigate row
 * opens a maps directions URL from the last known location. The GPS row and the title bar button
 * open the map zoomed to this center. initialize must run before the view is built because
 * onCreateView reads hospital, and the hospital and list go through the instance state bundle so
 * they survive recreation.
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
import bg.generali.android.data.HospitalData;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.PhoneCaller;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Shows the details of a single medical center.
 */
public class HospitalDetailsFragment extends BaseFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The center shown; it is set by initialize or restored in onCreate, and is never null once
	 * the view is built.
	 */
	private HospitalData hospital;
	/**
	 * The list this screen was opened from, handed on to the map so it shows the same markers.
	 */
	private ArrayList<HospitalData> hospitalList;
	/**
	 * The index chosen in the phone chooser dialog, read by its Call button.
	 */
	private int selectedPhoneIndex = 0;
	
	/**
	 * Splits decimal degrees into whole degrees, minutes and seconds, each truncated; e.g. 23.3125
	 * gives fraction 0.3125, which is 18.75 minutes and then 45 seconds, so the result is
	 * 23°18'45".
	 */
	private String formatCoordinate(double value) {
		double minutes = 60 * (value % 1);
		double seconds = 60 * (minutes % 1);
		return (int) value + "\u00B0" + (int) minutes + "'" + (int)seconds + "\"";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hospital_details, null);
		
		// Configure the title bar
		root.findViewById(R.id.button_titlebar).setOnClickListener(this);
		
		((TextView) root.findViewById(R.id.fragment_title)).setText(R.string.medical_center_details);

		((TextView) root.findViewById(R.id.hospital_name)).setText(hospital.getName());
		((TextView) root.findViewById(R.id.policy_date_property)).setText(hospital.getVicinity());
		((TextView) root.findViewById(R.id.phone)).setText(hospital.getPhone());
		
		// The N and E string resources are appended after the formatted latitude and longitude.
		String latitude = formatCoordinate(hospital.getLatLng().latitude) + getActivity().getString(R.string.n);
		String longitude = formatCoordinate(hospital.getLatLng().longitude) + getActivity().getString(R.string.e);
		
		((TextView) root.findViewById(R.id.gps)).setText(latitude + " " + longitude);
		
		
		// The three tappable rows all route to onClick below, which switches on the view id.
		root.findViewById(R.id.gps_layout).setOnClickListener(this);
		root.findViewById(R.id.hodpistalMobileNumberLayout).setOnClickListener(this);
		root.findViewById(R.id.hospitalNavigateTo).setOnClickListener(this);
		
		return root;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On first creation the bundle is null and the fields come from initialize instead.
		if (savedInstanceState != null) {
			hospital = savedInstanceState.getParcelable("hospital");
			hospitalList = savedInstanceState.getParcelableArrayList("hospitalList");
		}
	}
	
	/**
	 * Stores the given list and hospital references as they are; call this before the fragment is
	 * shown.
	 */
	public void initialize(FragmentNavigator host, ArrayList<HospitalData> hospitalList, HospitalData hospital) {
		this.hospitalList = hospitalList;
		super.setHost(host);
		this.hospital = hospital;
	}

	/**
	 * The connection callbacks take no action; the navigate tap reads the last location directly
	 * and handles a null result.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("hospital", hospital);
		outState.putParcelableArrayList("hospitalList", hospitalList);
	}

	/**
	 * Opens the map screen zoomed to this medical center.
	 */
	private void openMap() {
		HospitalMapFragment mapFragment = new HospitalMapFragment();
		// Passing this center's position makes the map zoom to it rather than to the first list
		// entry.
		mapFragment.initialize(host, hospitalList, hospital.getLatLng());
		host.showFragment(mapFragment);
	}
	@Override  
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hodpistalMobileNumberLayout:
			final String phone = hospital.getPhone(); 
			final PhoneCaller caller = new PhoneCaller(getActivity());
			// A phone text such as "A;B" takes the chooser branch with two entries, while text
			// with no semicolon is dialled as it is.
			int delimindex = phone.indexOf(";");
			
			if (delimindex == -1)
			{
				caller.call(phone);
			} else {
			final String[] numbers = phone.split(";");
				
			if (numbers != null)
			{
					// Reset so the stored index matches item 0, which the dialog shows as
					// preselected.
					selectedPhoneIndex = 0;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(getString(R.string.select_phone_number));
					builder.setSingleChoiceItems(numbers, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							// Choosing an item only records it; the call is placed by the positive
							// button.
							selectedPhoneIndex = which;
						} 
					});
					builder.setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int which) { 
							caller.call(numbers[selectedPhoneIndex]);
						} 
					});
					
					builder.create().show();
				}
			}
			break;
		case R.id.hospitalNavigateTo:
			// The last location can be null, e.g. with no fix yet, which leads to the toast
			// instead.
			Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (currentLocation != null) {
				String hospitalLatitude = Double.toString(hospital.getLatLng().latitude);
				String hospitalLongitude = Double.toString(hospital.getLatLng().longitude);
				String currentLatitude = Double.toString(currentLocation.getLatitude());
				String currentLongitude = Double.toString(currentLocation.getLongitude());
				
				// Start and destination are plain decimal degrees from Double.toString in saddr
				// and daddr; the VIEW intent goes to whichever app handles the URL.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr=" + currentLatitude + "," + currentLongitude + "&daddr=" + hospitalLatitude + "," + hospitalLongitude));
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getString(R.string.unable_to_get_current_location_), Toast.LENGTH_LONG).show();
			}
			break;
		// Both ids fall through to openMap.
		case R.id.gps_layout: 
		case R.id.button_titlebar:
			openMap();
			break;
		}
	}
}
