/*
 * Lets the user pick one cause of property damage from a list of event types that is loaded in the
 * background, and marks the picked row with a check icon. onCreate starts the load task, and
 * onListLoaded swaps the result into the list the adapter reads, then refreshes it. The choice
 * lives in selectedCause. It starts from the shared PropertyDamageDataManager, changes on each row
 * tap, and is written back to the manager on stop and before moving on. The back arrow leads to
 * the place-and-time screen, and the next arrow to the damage-details screen, but only once an
 * event type is set.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.PropertyEventType;
import bg.generali.android.tasks.PropertyEventTypeListTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

public class CauseOfDamageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		ListCallback {

	private ListView causeList;

	/**
	 * The currently ticked cause; when it is null, no row shows the check icon.
	 */
	private PropertyEventType selectedCause;
	private CauseAdapter causeAdapter;

	/**
	 * Backing list for CauseAdapter. When it is replaced, notifyDataSetChanged has to follow, as
	 * in onListLoaded, so the list view picks up the new count.
	 */
	private ArrayList<PropertyEventType> causes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cause_of_damage, null);

		((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.cause_of_the_damage);

		// Seeds the tick from the data manager, so a cause chosen earlier in this flow shows as
		// selected.
		selectedCause = PropertyDamageDataManager.getInstance().getEventType();

		causeList = (ListView) view.findViewById(R.id.cause_damage_list);

		// Stays empty until the task result arrives in onListLoaded.
		causes = new ArrayList<PropertyEventType>();

		causeAdapter = new CauseAdapter();
		causeList.setAdapter(causeAdapter);
		causeList.setOnItemClickListener(this);

		view.findViewById(R.id.back_arrow).setOnClickListener(this);
		view.findViewById(R.id.next_arrow).setOnClickListener(this);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the selection and list that onSaveInstanceState stored under the same keys.
		if (savedInstanceState != null) {
			selectedCause = (PropertyEventType) savedInstanceState.getParcelable("selectedCause");
			causes = savedInstanceState.getParcelableArrayList("causes");
		}

		PropertyDamageDataManager propertyDamageData = PropertyDamageDataManager.getInstance();

		// Loads the event types for the current insurance type. The result arrives in onListLoaded
		// with code 9.
		PropertyEventTypeListTask task = new PropertyEventTypeListTask(getActivity(), this, propertyDamageData
				.getInsuranceType().getId());
		task.execute();
	}

	@Override
	public void onListLoaded(ArrayList<?> result, int code) {
		switch (code) {
		case 9:
			// A null result means the load failed, so the error dialog is shown and the current
			// list is kept unchanged.
			if (result == null) {
				DialogHelper.showErrorResource(getActivity(), R.string.unable_to_get_property_event_types);
				return;
			}

			causes = (ArrayList<PropertyEventType>) result;
			causeAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).trackScreen("Cause of the damage screen");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("selectedCause", selectedCause);
		outState.putParcelableArrayList("causes", causes);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Writes the selection back to the data manager each time the fragment stops, not only
		// when the next arrow is pressed.
		saveSelectedCause();
	}

	private void saveSelectedCause() {
		PropertyDamageDataManager.getInstance().setEventType(selectedCause);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_arrow:
			openPreviousScreen();
			break;
		case R.id.next_arrow:
			validateAndProceed();
			break;
		}
	}

	private void openPreviousScreen() {
		PropertyPlaceAndTimeFragment placeAndTimeFragment = new PropertyPlaceAndTimeFragment();
		placeAndTimeFragment.setHost(host);
		host.showFragment(placeAndTimeFragment);
	}

	private void validateAndProceed() {
		// Saves first so the check below sees the latest tap. The manager is then asked whether an
		// event type is set, and if not, a toast asks the user to fill in the information instead
		// of moving on.
		saveSelectedCause();

		if (PropertyDamageDataManager.getInstance().hasEventType()) {
			openNextScreen();
		} else {
			Toast.makeText(getActivity(), R.string.populate_information_first_, Toast.LENGTH_SHORT).show();
		}
	}

	private void openNextScreen() {
		DamageDetailsFragment damageDetailsFragment = new DamageDetailsFragment();
		damageDetailsFragment.setHost(host);
		host.showFragment(damageDetailsFragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes causes directly, because the adapter shows that list in order. The
		// refresh redraws the rows so the check icon moves to the tapped one.
		selectedCause = causes.get(position);
		causeAdapter.notifyDataSetChanged();
	}

	class CauseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return causes.size();
		}

		@Override
		public Object getItem(int position) {
			return causes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A new row is inflated only when there is none to recycle, and its views are
				// cached in a holder tag so recycled rows skip the findViewById lookups.
				view = getActivity().getLayoutInflater().inflate(R.layout.cause_row, null);

				CauseViewHolder holder = new CauseViewHolder();
				holder.causeText = (TextView) view.findViewById(R.id.cause_text);
				holder.checkIcon = (ImageView) view.findViewById(R.id.cause_check);

				view.setTag(holder);
			}

			CauseViewHolder holder = (CauseViewHolder)view.getTag();
			holder.causeText.setText(causes.get(position).getLocalizedName());

			// The row is ticked when its getId() equals the selected cause's id. Every other row
			// hides the icon with GONE, so it takes no space.
			if (selectedCause != null && selectedCause.getId() == causes.get(position).getId()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
			}

			return view;
		}
	}

	static class CauseViewHolder {
		TextView causeText;
		ImageView checkIcon;
	}
}
