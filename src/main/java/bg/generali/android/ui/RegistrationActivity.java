/*
 * Runs the three-step registration in one container. It starts from the step named by an intent
 * extra or, after recreation, by the id saved in the bundle. Steps are kept as the strings "1",
 * "2" and "3"; each shown fragment updates that id, and onSaveInstanceState stores it with the
 * user singleton for the next onCreate.
 */
package bg.generali.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import bg.generali.android.R;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.LocaleManager;

public class RegistrationActivity extends BaseActivity implements FragmentNavigator {

	private FragmentTransaction fragmentTransaction;
	private Fragment currentFragment;
	private String currentStepId = "1";

	/**
	 * Any id other than "2" or "3" opens step 1.
	 */
	private void showStep(String stepId) {
		BaseFragment currFragment = null;
		if (stepId.equals("2")) {
			currFragment = new RegisterStep2Fragment();
			currFragment.setHost(this);

		} else if (stepId.equals("3")) {
			currFragment = new RegisterStep3Fragment();
			currFragment.setHost(this);
			// Step 3 runs in PIN mode when the refreshed policy flag is false.
			boolean hasPolicy = UserAuthentication.getInstance(this).refreshHasPolicy();
			((RegisterStep3Fragment) currFragment).setPinMode(!hasPolicy);

		} else {
			currFragment = new RegisterStep1Fragment();
			currFragment.setHost(this);
		}

		showStepFragment(currFragment);
	}

	private void updateStepId() {

		// Derives the id from the fragment's type, so fragments passed in through showFragment are
		// tracked too; any other type counts as step 1.
		if (currentFragment instanceof RegisterStep2Fragment)
			currentStepId = "2";
		else if (currentFragment instanceof RegisterStep3Fragment)
			currentStepId = "3";
		else
			currentStepId = "1";

	}

	@Override
	public void showFragment(Fragment f) {
		showStepFragment(f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (savedInstanceState != null) {
			try {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				int position = settings.getInt(getString(R.string.pref_language), 1);

				LocaleManager lm = LocaleManager.getInstance();
				lm.setLanguage(this, position, false);

				UserAuthentication ua = (UserAuthentication) savedInstanceState.get("userInfo");
				UserAuthentication.setInstance(ua);
				UserAuthentication.getInstance(this).setContext(this);

				currentStepId = savedInstanceState.getString("current_fragm_id");
				// A missing or empty saved id falls back to step 1.
				if (currentStepId == null || currentStepId.length() == 0)
					currentStepId = "1";

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A fresh start reads the step from the launching intent's extras.
			currentStepId = getIntent().getExtras().getString("reg_step_position");

		}

		// On recreation the fragment manager has already brought the step back with what the user
		// entered, so a step is shown anew only when there is none.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_view) == null)
			showStep(currentStepId);

	}

	private void showStepFragment(Fragment f) {
		// The id is updated before commit, so a state save right after still records this step.
		currentFragment = f;
		updateStepId();
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));
		outState.putString("current_fragm_id", currentStepId);
	}

}
