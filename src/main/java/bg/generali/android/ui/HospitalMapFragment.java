/*
 * Shows the medical centers on a map hosted in a child MapFragment. When that fragment reports its
 * view ready, each hospital gets a pin marker and the camera moves: to the given zoom coordinates
 * at level 17 if set, else to the first hospital at 17, else to a fixed point at level 7.
 * initialize supplies the list and the optional target before display. Both values pass through
 * the instance state bundle, and the title bar button goes back.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.HospitalData;
import bg.generali.android.ui.callbacks.FragmentNavigator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Shows the medical centers on a map.
 */
public class HospitalMapFragment extends BaseFragment implements View.OnClickListener, MapFragment.OnViewReadyListener {

	private GoogleMap googleMap;
	private MapFragment mapFragment;
	private ArrayList<HospitalData> hospitals;
	private LatLng zoomCoordinates;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hospital_map, null);
		
		// Configure the title bar
		((TextView) root.findViewById(R.id.fragment_title)).setText(R.string.medical_centers);
		root.findViewById(R.id.button_titlebar).setOnClickListener(this);
		
		mapFragment = MapFragment.newInstance();
		// The child map is added here; markers wait for onViewReady because the map is not usable
		// yet at this point.
		getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_view, mapFragment).commit();
	
		return root;
	}
	
	
	@Override
	public void onViewReady() {

		// getMap can return null, e.g. when the map is unavailable, and that case shows a toast
		// instead.
		googleMap = mapFragment.getMap();
		if (googleMap != null) {
			
			// add markers to all hospitals on map
			for (HospitalData hospital : hospitals) {
				googleMap.addMarker(new MarkerOptions().position(hospital.getLatLng())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2)));
			}

			CameraUpdate zoom = null;
			// A target from the details screen takes priority over the list order.
			if (zoomCoordinates != null) {
				// Zoom to specific hospital
				zoom = CameraUpdateFactory.newLatLngZoom(zoomCoordinates, 17f);
			} else {
				if (hospitals != null && hospitals.size() > 0) {
					// zoom to hospital closest to the user
					zoom = CameraUpdateFactory.newLatLngZoom(hospitals.get(0).getLatLng(), 17);
				} else {
					// zoom to Bulgaria
					zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(42.875964, 25.488281), 7);
				}
			}
			// The camera jumps to the target without animation.
			googleMap.moveCamera(zoom);
			
			// The Maps library requires location permission here and throws a SecurityException
			// without it.
			googleMap.setMyLocationEnabled(true);
		} else {
			Toast.makeText(getActivity(), R.string.unable_to_load_map, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			// These keys must match onSaveInstanceState.
			zoomCoordinates = savedInstanceState.getParcelable("zoomToCoordinates");
			hospitals = savedInstanceState.getParcelableArrayList("hospitalList");
		}
	}
	
	/**
	 * zoomTo may be null, which picks the list-based zoom in onViewReady.
	 */
	public void initialize(FragmentNavigator host, ArrayList<HospitalData> hospitals, LatLng zoomTo) {
		this.hospitals = hospitals;
		this.zoomCoordinates = zoomTo;
		super.setHost(host);
	}


	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity)getActivity()).trackScreen("Medical centers map screen");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable("zoomToCoordinates", zoomCoordinates);
		outState.putParcelableArrayList("hospitalList", hospitals);
	}
	
	@Override  
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_titlebar:
			// Goes back the same way as the system back key.
			getActivity().onBackPressed();
			break;
		}
	}

}
