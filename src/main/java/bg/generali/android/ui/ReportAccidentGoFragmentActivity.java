/*
 * Opens one step of the second accident-report flow in a single container, picked from the
 * intent's start_fragment number on a fresh start. The default step depends on the shared GO data
 * manager: a vehicle form marked injured when motor damage is set, otherwise a damaged-party form.
 * After recreation it restores that manager and the user singleton from the bundle and reapplies
 * the stored language, leaving the restored fragment shown.
 */
package bg.generali.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import bg.generali.android.R;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.LocaleManager;

public class ReportAccidentGoFragmentActivity extends BaseActivity implements FragmentNavigator {

	private FragmentTransaction fragmentTransaction;

	/**
	 * No back stack entry is added, so each step replaces the last.
	 */
	private void showStepFragment(Fragment f) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.commit();
	}

	private void showStartFragment() {

		// A missing extra reads as 0 and opens the summary step; 1 and any number not listed open
		// the default step.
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
		CarComplementaryDataFragment2 carComplementaryFragment = new CarComplementaryDataFragment2();
		carComplementaryFragment.setHost(this);
		showStepFragment(carComplementaryFragment);
	}

	private void openStep2() {
		ReportAccidentOwnerDataFragment ownerDataFragment = new ReportAccidentOwnerDataFragment();
		ownerDataFragment.setHost(this);
		showStepFragment(ownerDataFragment);
	}

	private void openStep3() {
		AccidentCircumstancesGoFragment circumstancesFragment = new AccidentCircumstancesGoFragment();
		circumstancesFragment.setHost(this);
		showStepFragment(circumstancesFragment);
	}

	private void openStep0() {
		DamagedSummaryFragment summaryFragment = new DamagedSummaryFragment();
		summaryFragment.setHost(this);
		showStepFragment(summaryFragment);

	}

	private void openDefaultStep() {

		Fragment carFragment;
		ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
		// Reads the manager's current state, so motor damage must already be recorded when this
		// screen starts for the vehicle branch to be taken.
		if (dataManager.isMotorDamaged()) {
			carFragment = new VehicleDataFragment();
			((VehicleDataFragment) carFragment).setInjured(true);
			((VehicleDataFragment) carFragment).setHost(this);
		} else {
			carFragment = new DamagedPartyDataFragment();
			((DamagedPartyDataFragment) carFragment).setHost(this);
		}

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
			if (!ReportAccidentDataManagerGO.getInstance().isRestored()) {
				// Uses the key mobileManagerGo, separate from the other report flow's
				// mobileManager, and only when the manager was not already restored.
				ReportAccidentDataManagerGO.setInstance((ReportAccidentDataManagerGO) savedInstanceState.getParcelable("mobileManagerGo"));
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			// Defaults to language position 1.
			int position = settings.getInt(getString(R.string.pref_language), 1);

			LocaleManager lm = LocaleManager.getInstance();
			lm.setLanguage(this, position, false);

			UserAuthentication ua = (UserAuthentication) savedInstanceState.getParcelable("userInfo");
			UserAuthentication.setInstance(ua);
			// Gives the restored user object this activity as its context.
			UserAuthentication.getInstance(this).setContext(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mobileManagerGo", ReportAccidentDataManagerGO.getInstance());
		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));
	}

}
