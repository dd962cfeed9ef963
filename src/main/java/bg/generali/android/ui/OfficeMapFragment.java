/*
 * Shows offices as pins on a map held in a child map fragment. A caller hands over the office list
 * and an optional zoom point through setOfficesAndZoom before display. onCreateView only installs
 * the child map, and onViewReady later adds the pins and moves the camera. Both values are written
 * to the Bundle and read back in onCreate, so a recreated fragment draws the same map. The
 * title-bar button acts as back.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.Office;
import bg.generali.android.ui.callbacks.FragmentNavigator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class OfficeMapFragment extends BaseFragment implements View.OnClickListener, MapFragment.OnViewReadyListener
{
	/**
	 * May be null; then no pins are drawn and the camera falls back to zoomCoordinates or the
	 * fixed default point.
	 */
	private ArrayList<Office> offices;
	private LatLng zoomCoordinates;

	private MapFragment mapFragment;
	private GoogleMap googleMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View content = inflater.inflate(R.layout.hospital_map, null);

		((TextView) content.findViewById(R.id.fragment_title)).setText(R.string.generali_branches);

		content.findViewById(R.id.button_titlebar).setOnClickListener(this);

		mapFragment = MapFragment.newInstance();
		// The GoogleMap itself is not read here; it is fetched from the child in onViewReady.
		getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_view, mapFragment).commit();

		return content;
	}

	@Override
	public void onViewReady()
	{
		googleMap = mapFragment.getMap();

		if (googleMap != null)
		{
			// offices is set by setOfficesAndZoom or restored in onCreate; without a list there are
			// no markers.
			if (offices != null)
				for (Office office : offices)
					googleMap.addMarker(new MarkerOptions().position(office.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin3)));

			CameraUpdate cameraUpdate;

			// Camera choice, in order: the zoom point at zoom 17, else the first office at zoom
			// 17, else a fixed default point at zoom 7. For example, an empty list with no zoom
			// point ends in the last case.
			if (zoomCoordinates != null)
				cameraUpdate = CameraUpdateFactory.newLatLngZoom(zoomCoordinates, 17);
			else
				if (offices != null && offices.size() > 0)
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(offices.get(0).getLocation(), 17);
				else
					cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(42.875964, 25.488281), 7);

			googleMap.moveCamera(cameraUpdate);
			googleMap.setMyLocationEnabled(true);
		}
		else
			Toast.makeText(getActivity(), R.string.unable_to_load_map, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			// These keys must match the ones written in onSaveInstanceState, or the restored map
			// is empty.
			zoomCoordinates = savedInstanceState.getParcelable("zoomToCoordinates");
			offices = savedInstanceState.getParcelableArrayList("officesList");
		}
	}

	/**
	 * Both fields are set before setHost so they are in place when the map becomes ready. A
	 * null zoomCoordinates falls back to the first office.
	 */
	public void setOfficesAndZoom(FragmentNavigator fragmentNavigator, ArrayList<Office> offices, LatLng zoomCoordinates)
	{
		this.offices = offices;
		this.zoomCoordinates = zoomCoordinates;

		super.setHost(fragmentNavigator);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable("zoomToCoordinates", zoomCoordinates);
		outState.putParcelableArrayList("officesList", offices);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_titlebar:
				getActivity().onBackPressed();
				break;
		}
	}
}
