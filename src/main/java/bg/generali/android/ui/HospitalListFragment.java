/*
 * Lists medical centers loaded by HospitalListTask, narrows them by search text, and orders them
 * by distance once the location client is connected. Two lists are kept: hospitals holds every
 * center in its current order, and filteredHospitals is what the adapter shows after the search
 * filter runs over hospitals. LoadDistancesTask runs both from onConnected and from showHospitals
 * when already connected, so whichever of the two happens last does the sort. Item taps open
 * details and the title bar opens the map, each with the filtered list, so positions and markers
 * match what is on screen.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.HospitalData;
import bg.generali.android.tasks.HospitalListTask;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.callbacks.HospitalView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Lists the medical centers, sorted by distance from the current location.
 */
public class HospitalListFragment extends BaseFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, HospitalView {

	/**
	 * The full list; it is replaced by reference, not edited, in showHospitals, on restore and
	 * when distances finish.
	 */
	private ArrayList<HospitalData> hospitals;
	
	/**
	 * The adapter's backing list; it is rebuilt as a new list each time rather than changed in
	 * place.
	 */
	private ArrayList<HospitalData> filteredHospitals;
	private HospitalAdapter adapter;

	private EditText searchField;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hospital_list, null);
		
		// Configure the title bar
		((TextView) root.findViewById(R.id.fragment_title)).setText(R.string.medical_centers);
		root.findViewById(R.id.button_titlebar).setOnClickListener(this);
		
		searchField = (EditText) root.findViewById(R.id.search);
		searchField.addTextChangedListener(this);
		
		
		adapter = new HospitalAdapter(getActivity());
		ListView listView = (ListView) root.findViewById(R.id.hospital_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The task gets this fragment as its HospitalView; a loaded list enters through
		// showHospitals.
		new HospitalListTask(getActivity(), this).execute();
		
		return root;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.connectIfNeeded();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			hospitals = savedInstanceState.getParcelableArrayList("hospitalList");
			// The shown copy starts equal to the full list, i.e. with no search applied.
			filteredHospitals = new ArrayList<HospitalData>(hospitals);
		}
	}
	
	@Override
	public void setHost(FragmentNavigator host) {
		super.setHost(host);
		
		// Both lists start empty so the adapter has something to count before the load arrives.
		hospitals = new ArrayList<HospitalData>();
		filteredHospitals = new ArrayList<HospitalData>(hospitals);
	}
	
	private class HospitalAdapter extends BaseAdapter implements Filterable{
		
		private LayoutInflater inflater;

		public HospitalAdapter(Activity activity) {
			inflater = activity.getLayoutInflater();
		}
		
		@Override
		public int getCount() {
			return filteredHospitals.size();	
		}

		@Override
		public Object getItem(int position) {
			// Callers look items up by position in filteredHospitals, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows carry their holder in the tag, so findViewById runs only once per row
			// view.
			HospitalViewHolder holder = null;
			if (convertView == null) {
				holder = new HospitalViewHolder();
				convertView = inflater.inflate(R.layout.hospital_list_item, null);
				holder.distanceView = (TextView) convertView.findViewById(R.id.hospital_distance);
				holder.nameView = (TextView) convertView.findViewById(R.id.hospital_name);
				convertView.setTag(holder);
			} else {
				holder = (HospitalViewHolder) convertView.getTag();
			}
			HospitalData hospital = filteredHospitals.get(position);			
			// The row's name line shows the vicinity text.
			holder.nameView.setText(hospital.getVicinity());
			
			// A negative distance means it has not been calculated yet
			if (hospital.getSortOrder() >= 0) {
				// The sort order holds whole kilometres from LoadDistancesTask, so a value of 3
				// shows as "3" followed by the km string.
				holder.distanceView.setText(hospital.getSortOrder() + getActivity().getString(R.string.km));
			} else {
				holder.distanceView.setText(R.string.calculating_);
			}
			
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			return new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					
					// The Filter class runs publishResults on the UI thread, so swapping the list
					// and notifying is done there.
					filteredHospitals = (ArrayList<HospitalData>) results.values;
					HospitalAdapter.this.notifyDataSetChanged();
				}

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(
						CharSequence constraint) {


					FilterResults filterResults = new FilterResults();				
					final ArrayList<HospitalData> results = new ArrayList<HospitalData>();				

					// Matching is a case-insensitive substring test in the default locale, so
					// "sof" keeps a vicinity "Sofia Center", and empty text keeps every entry.
					String prefix = constraint.toString().toLowerCase(Locale.getDefault());
					// This runs on the Filter's worker thread and reads whatever list hospitals
					// points to at that moment.
					for (int i = 0; i < hospitals.size(); i++) {
						String vicinity = hospitals.get(i).getVicinity();
						if (prefix.length() == 0 || vicinity.toLowerCase(Locale.getDefault()).contains(prefix.toString())) {
							results.add(hospitals.get(i));
						}
					}
					
					filterResults.count = results.size();
					filterResults.values = results;
					return filterResults;

				}
			};
		}
	}

	private static class HospitalViewHolder {
		TextView nameView;
		TextView distanceView;

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void showHospitals(ArrayList<HospitalData> hospitals) {
		
		this.hospitals = hospitals;
		// A fresh full copy drops any current search until the distance task applies the search
		// text again.
		filteredHospitals = new ArrayList<HospitalData>(hospitals);
		adapter.notifyDataSetChanged();
		// A client that connected before the list arrived sorted nothing, so the distances run now.
		if (googleApiClient != null && googleApiClient.isConnected())
			new LoadDistancesTask().execute();
	}
	
	/**
	 * Task which calculates distances from current location to all Hospitals
	 */
	private class LoadDistancesTask extends AsyncTask<Void, Void, Void> {
		
		// Taken on the main thread: the shown list, and the copy that is sorted in the background.
		private final ArrayList<HospitalData> source = hospitals;
		/**
		 * Only references are copied, so setSortOrder on these objects also changes what rows in
		 * the other lists display.
		 */
		private final ArrayList<HospitalData> sorted = new ArrayList<HospitalData>(hospitals);
		
		@Override
		protected Void doInBackground(Void... params) {
			// This runs on the background thread; a null result skips the distance pass.
			Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			if (currentLocation == null) {
				// Toasts must be shown on the main thread, and the activity check covers a
				// fragment detached while the task ran.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (getActivity() != null)
							Toast.makeText(getActivity(), R.string.unable_to_get_current_location_, Toast.LENGTH_SHORT).show();
					}
				});
				// onPostExecute still runs, adopting the unsorted copy and reapplying the search.
				return null;
			}
			
			
			LatLng myCoordinates = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			for (int i = 0; i < sorted.size(); i++) {
				double lat = sorted.get(i).getLatLng().latitude;
				double lng = sorted.get(i).getLatLng().longitude;
				float[] results = new float[1];
				Location.distanceBetween(myCoordinates.latitude, myCoordinates.longitude, lat, lng, results);
				// Metres are truncated to whole kilometres: 2750 m gives 2 and 999 m gives 0.
				int kilometres = (int) (results[0] / 1000);
				sorted.get(i).setSortOrder(kilometres);
			}
			
			// sort hospital by distance
			Collections.sort(sorted);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The sorted copy replaces the full list here, unless a newer list arrived meanwhile (its
			// own task sorts it); then any search text typed meanwhile is applied again.
			if (source == hospitals)
				hospitals = sorted;
			// The trimmed text decides the branch, so whitespace-only text shows the full list.
			String search = searchField.getText().toString().trim();
			if (search != null && search.length() > 0) {
				adapter.getFilter().filter(searchField.getText().toString());
			} else {
				filteredHospitals = new ArrayList<HospitalData>(hospitals);
				adapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Each connection starts a new distance pass over the current list.
		LoadDistancesTask task = new LoadDistancesTask();
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity)getActivity()).trackScreen("Medical centers screen");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the full list is saved; the search field's text drives the filter again after
		// recreation.
		outState.putParcelableArrayList("hospitalList", hospitals);
	}
	
	/**
	 * Opens the map screen with the listed medical centers.
	 */
	private void openMap() {
		HospitalMapFragment mapFragment = new HospitalMapFragment();
		// A null zoom target makes the map zoom to the first entry, which is the nearest once
		// sorted.
		mapFragment.initialize(host, filteredHospitals, null);
		host.showFragment(mapFragment);
	}
	@Override  
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_titlebar: 
			openMap();
			break;
		}
	}

	/**
	 * Opens the details screen of the selected medical center.
	 */
	private void openDetails(int position) {
		HospitalDetailsFragment detailsFragment = new HospitalDetailsFragment();
		// The position indexes filteredHospitals, the same list getCount and getView use.
		detailsFragment.initialize(host, filteredHospitals, filteredHospitals.get(position));
		host.showFragment(detailsFragment);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openDetails(position);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().trim() != null) {
			// Each text change runs the filter with the untrimmed text.
			adapter.getFilter().filter(s);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
