/*
 * Opens one step of the accident report in a single container, chosen from the intent's
 * start_fragment number on a fresh start. After recreation it shows nothing itself and leaves the
 * restored fragment in place. Instead it puts the report data manager and user singletons back
 * from the bundle and reapplies the stored language. Later steps come in through showFragment,
 * which replaces the current one without a back stack entry.
 */
package bg.generali.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import bg.generali.android.R;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.LocaleManager;

public class ReportAccidentFragmentActivity extends BaseActivity implements FragmentNavigator {

	private FragmentTransaction fragmentTransaction;

	private void showStepFragment(Fragment f) {
		// Replace without addToBackStack, so back leaves the activity rather than returning to an
		// earlier step.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.commit();
	}

	private void showStartFragment() {

		// getInt returns 0 when the extra is missing, so a launch without it opens step 0; 1 and
		// any number not listed go to the default step.
		int typeId = getIntent().getExtras().getInt("start_fragment");

		switch (typeId) {
		case 0:
			openStep0();
			break;
		case 2:
			openStep2();
			break;
		case 3:
			openStep3();
			break;
		case 4:
			openStep4();
			break;
		default:
			openDefaultStep();
			break;
		}

	}

	private void openStep4() {
		CarComplementaryDataFragment carComplementaryFragment=new CarComplementaryDataFragment();
		carComplementaryFragment.setHost(this);
		showStepFragment(carComplementaryFragment);
	}

	private void openStep2() {
		MyVehicleFragment myVehicleFragment=new MyVehicleFragment();
		myVehicleFragment.setHost(this);
		showStepFragment(myVehicleFragment);
	}

	private void openStep3() {
		AccidentCircumstancesFragment circumstancesFragment=new AccidentCircumstancesFragment();
		circumstancesFragment.setHost(this);
		showStepFragment(circumstancesFragment);
	}

	private void openStep0() {
		OwnVehicleFragment placeAndTimeFragment = new OwnVehicleFragment();
		placeAndTimeFragment.setHost(this);
		showStepFragment(placeAndTimeFragment);

	}

	private void openDefaultStep() {
		VehicleDataFragment carFragment = new VehicleDataFragment();
		carFragment.setHost(this);
		showStepFragment(carFragment);

	}

	@Override
	public void showFragment(Fragment f) {
		showStepFragment(f);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (savedInstanceState == null) {
			showStartFragment();

		} else {
			// The manager comes from the bundle only when it was not already restored from a
			// parcel; the key matches onSaveInstanceState.
			if (!ReportAccidentDataManager.getInstance().getRestoredFromParcel())
				ReportAccidentDataManager.setInstance((ReportAccidentDataManager) savedInstanceState.getParcelable("mobileManager"));

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Language position defaults to 1 when none is stored.
			int position = settings.getInt(getString(R.string.pref_language), 1);

			LocaleManager lm = LocaleManager.getInstance();
			lm.setLanguage(this, position, false);

			// The restored user object gets this activity as its new context.
			UserAuthentication ua = (UserAuthentication) savedInstanceState.getParcelable("userInfo");
			UserAuthentication.setInstance(ua);
			UserAuthentication.getInstance(this).setContext(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mobileManager", ReportAccidentDataManager.getInstance());
		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));

	}

}
