/*
 * Hosts the app's main flow in one fragment container. On a fresh start it loads the stored user
 * settings and opens either login, with auto-login, or registration. On recreation it puts the
 * shared data-manager and user singletons back from the saved bundle. Fragments arrive through
 * showFragment, which pushes them onto the back stack, or through replaceFragment, which does not.
 * currentFragment tracks what is shown, so the back key is offered to it first and can turn
 * auto-login back into registration. Analytics start and stop are reported with the activity's own
 * start and stop.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.crittercism.app.Crittercism;

import bg.generali.android.R;
import bg.generali.android.data.AnalyticsTracker;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.LocaleManager;

public class MainActivity extends BaseActivity implements FragmentNavigator {

	/**
	 * Fragment last shown through pushFragment or setCurrentFragment; replaceFragment leaves it
	 * unchanged, so its callers set it themselves.
	 */
	private Fragment currentFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Set in onDestroy so that a late back press no longer reaches the base activity.
	 */
	private boolean destroyed;

	/**
	 * Swaps the container without a back stack entry, so back will not return to the previous
	 * fragment.
	 */
	public void replaceFragment(Fragment f) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.commit();

	}

	@Override
	public void showFragment(Fragment f) {
		pushFragment(f);
	}

	public void setCurrentFragment(Fragment f) {
		currentFragment = f;
	}

	public void clearBackStack() {

		// popBackStack is asynchronous, so the count in the loop condition does not fall during
		// the loop and one pop is queued for each entry present.
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			getSupportFragmentManager().popBackStack();
		}
		currentFragment = null;

	}

	/**
	 * Handle clicking on the back button
	 */
	@Override
	public void onBackPressed() {
		// Before any back navigation, the visible fragment gets onBackPressed().
		if (currentFragment instanceof BaseFragment) {
			((BaseFragment) currentFragment).onBackPressed();

		}

		// Back on the auto-login screen switches to registration instead of
		// leaving. Replace adds no back stack entry, so the press is consumed here.
		if (currentFragment instanceof LoginFragment) {
			LoginFragment loginFragment = (LoginFragment) currentFragment;
			if (loginFragment.isAutoLogin()) {
				RegistrationFragment registrationFragment = new RegistrationFragment();
				registrationFragment.setHost(this);

				setCurrentFragment(registrationFragment);
				replaceFragment(registrationFragment);

				return;
			}

		}
		if (!destroyed) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		destroyed = false;
		// Language is applied before setContentView so the layout is inflated under the chosen
		// locale.
		applyLanguage();

		setContentView(R.layout.main);

		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

		if (savedInstanceState == null) {

			// Runs before the checks below so the singleton already holds the stored username,
			// password and flags.
			restoreUserSettings();

			boolean isEligible = UserAuthentication.getInstance(this).isEligible();

			BaseFragment startFragment = null;

			// Login with auto-login after a registration, when the user is eligible or login is ready;
			// otherwise registration.
			if (UserAuthentication.registrationCompleted || isEligible || UserAuthentication.getInstance(this).isLoginReady()) {
				startFragment = new LoginFragment();
				startFragment.setHost(this);
				((LoginFragment) startFragment).setAutoLogin(true);
			} else {
				startFragment = new RegistrationFragment();
				startFragment.setHost(this);

			}

			replaceFragment(startFragment);

		} else {
			// Each singleton is replaced from the bundle under the keys written in
			// onSaveInstanceState; a failure is printed and the current instance stays.
			if (!PropertyDamageDataManager.getInstance().isRestored()) {
				try {
					PropertyDamageDataManager.setInstance((PropertyDamageDataManager) savedInstanceState.getParcelable("propertyManager"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!ReportAccidentDataManager.getInstance().getRestoredFromParcel()) {
				try {
					ReportAccidentDataManager.setInstance((ReportAccidentDataManager) savedInstanceState.getParcelable("mobileManager"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				UserAuthentication.setInstance((UserAuthentication) savedInstanceState.getParcelable("userInfo"));
				// The object restored from the parcel is given this new activity as its context.
				UserAuthentication.getInstance(this).setContext(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The prompt appears on every creation, recreation included, while GPS is off.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			showGpsDialog();
		}

	}

	private void showGpsDialog() {
		// Not cancelable: the user must pick cancel, which just closes it, or settings, which
		// opens the system location settings screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.gps_is_disabled_in_your_device_would_you_like_to_enable_it_).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

		    public void onClick(final DialogInterface dialog, final int id) {
		        dialog.cancel();
		    }

		});
		builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {

		    public void onClick(final DialogInterface dialog, final int id) {

		        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        MainActivity.this.startActivity(callGPSSettingIntent);
		    }

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void applyLanguage() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Position 1 is used when no language has been stored.
		int position = settings.getInt(getString(R.string.pref_language), 1);

		LocaleManager lm = LocaleManager.getInstance();
		lm.setLanguage(this, position, false);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Keys must match those read back in onCreate.
		outState.putParcelable("propertyManager", PropertyDamageDataManager.getInstance());
		outState.putParcelable("mobileManager", ReportAccidentDataManager.getInstance());
		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));


	}

	/**
	 * Get user's settings from Shared Preferences
	 */
	private void restoreUserSettings() {
		UserAuthentication userAuth = UserAuthentication.getInstance(this);

		// Runs only while terms are not accepted; it ends by marking them accepted, so later fresh
		// starts skip the copy.
		if (userAuth.isTermsAccepted() == false) {
			SharedPreferences gpref = getSharedPreferences("bg.generali.android", Context.MODE_PRIVATE);
			userAuth.setSignInAutomatically(gpref.getBoolean("signInAutomaticaly", false));
			userAuth.setHasPolicy(gpref.getBoolean("hasPolicy", false), this);
			userAuth.setRememberPassword(gpref.getBoolean("rememberPassword", false));

			userAuth.setUsername(gpref.getString("username", ""));

			boolean isEncrypted = gpref.getBoolean("is_encrypted", false);
			// Missing prefs give an empty password with is_encrypted false.
			userAuth.setPassword(gpref.getString("password", ""), isEncrypted);
			userAuth.setTermsAccepted(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
		tracker.reportStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker tracker = AnalyticsTracker.getInstance(this);
		tracker.reportStop(this);
	}

	private void pushFragment(Fragment f) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.addToBackStack(null);
		// Set before commit, so currentFragment names the new fragment even before the transaction
		// runs.
		currentFragment = f;
		fragmentTransaction.commit();
	}

}
