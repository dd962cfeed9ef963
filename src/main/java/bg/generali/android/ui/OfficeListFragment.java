/*
 * Shows a searchable list of offices with their distances. Subclasses fill in the title, header
 * and details-title resources. The offices arrive through loadOffices or, after recreation, from
 * the saved bundle. offices holds all of them, and filteredOffices holds those matching the search
 * text; the adapter, row taps and the map button all use the filtered list. When the Google API
 * client connects, a background task measures each office's distance from the last known location,
 * sorts a copy, swaps it in and reapplies the search. Typing runs the adapter's filter, whose
 * results replace filteredOffices.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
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

import bg.generali.android.R;
import bg.generali.android.data.Office;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.callbacks.OfficeView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public abstract class OfficeListFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The full list in display order; performFiltering always searches this list.
	 */
	private ArrayList<Office> offices;
	/**
	 * The subset the adapter shows; positions from list taps index into this list.
	 */
	private ArrayList<Office> filteredOffices;

	private OfficeAdapter adapter;
	private EditText searchField;

	public abstract int getHeaderTextRes();

	public abstract int getDetailsTitleRes();
	
	public abstract int getTitleRes();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.offices_list, null);

		((TextView) view.findViewById(R.id.fragment_title)).setText(getTitleRes());
		((TextView) view.findViewById(R.id.header_text)).setText(getHeaderTextRes());

		view.findViewById(R.id.button_titlebar).setOnClickListener(this);

		searchField = (EditText) view.findViewById(R.id.search);
		searchField.addTextChangedListener(this);
		adapter = new OfficeAdapter(getActivity());

		ListView listView = (ListView) view.findViewById(R.id.offices_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Only the full list is saved, so the filtered list is rebuilt as a full copy of it.
		if (bundle != null) {
			offices = bundle.getParcelableArrayList("officesList");
			filteredOffices = new ArrayList<Office>(offices);
		}
	}

	/**
	 * Needs to run before the list is drawn on a fresh start, because it is what fills both lists.
	 * It also sets the navigation host and copies the offices, so later sorting and filtering
	 * leave the callback's own list untouched.
	 */
	public void loadOffices(FragmentNavigator host, final OfficeView officesCallback) {
		super.setHost(host);

		offices = new ArrayList<Office>(officesCallback.getOffices());
		filteredOffices = new ArrayList<Office>(offices);
	}

	// Sorts the offices by distance from the last known location in the background.
	@Override
	public void onConnected(Bundle bundle) {
		new DistanceSortTask().execute();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelableArrayList("officesList", offices);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (googleApiClient != null)
			googleApiClient.disconnect();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_titlebar) {
			openMapScreen();
		}
	}

	private void openMapScreen() {
		OfficeMapFragment officeMapFragment = new OfficeMapFragment();
		// The map gets the filtered offices, so it shows only what the search currently matches.
		officeMapFragment.setOfficesAndZoom(host, filteredOffices, null);
		host.showFragment(officeMapFragment);
	}

	private void openOfficeDetail(int position) {
		OfficeDetailsFragment officeDetailFragment = new OfficeDetailsFragment();
		officeDetailFragment.setup(host, filteredOffices, filteredOffices.get(position), getDetailsTitleRes());
		host.showFragment(officeDetailFragment);
	}

	private class DistanceSortTask extends AsyncTask<Void, Void, Void> {

		// Taken on the main thread: a copy of the list that is sorted in the background.
		private final ArrayList<Office> sorted = new ArrayList<Office>(offices);

		@Override
		protected Void doInBackground(Void... params) {
			// Without a connection or a last known location, the task ends early and onPostExecute
			// still swaps in the unsorted copy.
			if (!googleApiClient.isConnected()) {
				return null;
			}

			Location last = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

			if (last == null) {
				return null;
			}

			LatLng myCoordinates = new LatLng(last.getLatitude(), last.getLongitude());

			for (int i = 0; i < sorted.size(); i++) {
				double officeLat = sorted.get(i).getLocation().latitude;
				double officeLng = sorted.get(i).getLocation().longitude;

				float[] results = new float[1];
				Location.distanceBetween(myCoordinates.latitude, myCoordinates.longitude, officeLat, officeLng, results);
				// Stores the distance as whole kilometres, truncated toward zero: 2750 m gives 2,
				// and anything under 1000 m gives 0.
				int priority = (int) (results[0] / 1000);
				// The copy holds the same Office objects as the other lists, so this also updates
				// the distances that the current rows display.
				sorted.get(i).setPriority(priority);
			}

			// Orders by Office's own compareTo.
			Collections.sort(sorted);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The sorted copy replaces the full list here. The current search text is applied again,
			// as typed, so the newly sorted list stays filtered; without one all offices are shown.
			offices = sorted;
			// The trimmed text only decides whether a search is active; the untrimmed text is what
			// gets filtered, the same way onTextChanged does it.
			String filter = searchField.getText().toString().trim();
			if (filter != null && filter.length() > 0) {
				adapter.getFilter().filter(searchField.getText().toString());
			} else {
				filteredOffices = new ArrayList<Office>(offices);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class OfficeAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater inflater;

		public OfficeAdapter(Activity activity) {
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return filteredOffices.size();
		}

		@Override
		public Filter getFilter() {
			// Builds a new Filter on each call. Per the platform Filter contract, performFiltering
			// runs off the main thread and publishResults runs on it.
			return new Filter() {

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {

					FilterResults filterResults = new FilterResults();

					ArrayList<Office> filter = new ArrayList<Office>();

					// The query and each "name, address" string are lower-cased with the default
					// locale and compared as substrings, so "sof" matches an office named "Sofia
					// Center". An empty query keeps every office.
					CharSequence constraints = constraint.toString().toLowerCase(Locale.getDefault());
					for (int i = 0; i < offices.size(); i++) {
						String newName = offices.get(i).getLocationName() + ", " + offices.get(i).getAddress();
						if (constraints.length() == 0
								|| newName.toLowerCase(Locale.getDefault()).contains(constraints.toString())) {
							filter.add(offices.get(i));
						}
					}

					filterResults.count = filter.size();
					filterResults.values = filter;
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					filteredOffices = (ArrayList<Office>) results.values;
					OfficeAdapter.this.notifyDataSetChanged();
				}
			};
		}

		@Override
		public Object getItem(int location) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			OfficeViewHolder holder;
			if (convertView == null) {
				holder = new OfficeViewHolder();
				view = inflater.inflate(R.layout.hospital_list_item, null);
				holder.distanceView = (TextView) view.findViewById(R.id.hospital_distance);
				holder.nameView = (TextView) view.findViewById(R.id.hospital_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (OfficeViewHolder) convertView.getTag();
			}

			Office office = filteredOffices.get(position);

			holder.nameView.setText(office.getLocationName() + ", " + office.getAddress());

			// A negative priority is shown as the calculating text. Otherwise the kilometre count
			// is followed by the km unit string, for example "2" plus that string.
			if (office.getPriority() < 0) {
				holder.distanceView.setText(R.string.calculating_);
			} else {
				holder.distanceView.setText(office.getPriority() + getActivity().getString(R.string.km));
			}

			return view;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both branches run the filter. A non-blank query passes the text as typed, and a blank
		// one passes the trimmed empty string, which matches every office.
		String filter = s.toString().trim();
		if (filter != null && filter.length() > 0) {
			adapter.getFilter().filter(s);
		} else {
			adapter.getFilter().filter(filter);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes filteredOffices, which is the list the adapter shows.
		openOfficeDetail(position);
	}

	private static class OfficeViewHolder {
		TextView nameView;
		TextView distanceView;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

}
