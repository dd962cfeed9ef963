/*
 * Opens one step of the property damage report in a single container, picked from the intent's
 * start_fragment number. Place and time is the default; cause, damage details, insured person,
 * photos and complementary data take the numbers 1 to 5. Later steps arrive through showFragment
 * and replace the current one with no back stack entry. After recreation nothing new is shown; the
 * property data manager, the user singleton and the stored language are put back instead.
 */
package bg.generali.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.util.LocaleManager;

public class ReportDamageFragmentActivity extends BaseActivity implements FragmentNavigator {

	private FragmentTransaction fragmentTransaction;

	private void showStepFragment(Fragment f) {
		// Replace without addToBackStack, so back leaves the activity instead of going to the
		// previous step.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_view, f);
		fragmentTransaction.commit();
	}
	
	private void showStartFragment() {
		
		// Unlike the accident flows, 0 is not a case here: a missing extra reads as 0 and opens
		// the default place-and-time step, as does any number outside 1 to 5.
		int typeId = getIntent().getExtras().getInt("start_fragment");
		
		switch (typeId) {
		case 1:
			openStep1();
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
		case 5:
			openStep5();
			break;
		default:
			openDefaultStep();
			break;
		}
		
		
	}
	
	
	
	private void openStep4() {
		
		PhotoDocumentationFragment photoFragment= new PhotoDocumentationFragment();
		photoFragment.setHost(this);
		showStepFragment(photoFragment);
	}

	private void openStep3() {
		InsuredPersonFragment insuredFragment = new InsuredPersonFragment();
		insuredFragment.setHost(this);
		showStepFragment(insuredFragment);

	}

	private void openStep2() {
		DamageDetailsFragment damagedPartFragment= new DamageDetailsFragment();
		damagedPartFragment.setHost(this);
		showStepFragment(damagedPartFragment);

	}

	private void openStep1() {
		CauseOfDamageFragment causeFragment= new CauseOfDamageFragment();
		causeFragment.setHost(this);
		showStepFragment(causeFragment);
		
	}

	private void openDefaultStep() {
		PropertyPlaceAndTimeFragment placeAndTimeFragment = new PropertyPlaceAndTimeFragment();
		placeAndTimeFragment.setHost(this);
		showStepFragment(placeAndTimeFragment);
	}
	
	private void openStep5(){
		PropertyComplementaryDataFragment complDataFragment=new PropertyComplementaryDataFragment();
		complDataFragment.setHost(this);
		showStepFragment(complDataFragment);
	}

	@Override
	public void showFragment(Fragment f) {
		showStepFragment(f);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (savedInstanceState == null) {
			showStartFragment();
		} else {
			// Replaced from the bundle only when the in-memory manager was not restored from a parcel.
			if (!PropertyDamageDataManager.getInstance().isRestored())
				PropertyDamageDataManager.setInstance((PropertyDamageDataManager) savedInstanceState.getParcelable("propertyManager"));
			
			
			
			 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			 // Language position 1 is used when none is stored.
			 int position = settings.getInt(getString(R.string.pref_language), 1);
		
			 LocaleManager lm = LocaleManager.getInstance();
			 lm.setLanguage(this, position, false);
			
			 // The key matches onSaveInstanceState; the restored user object then gets this
			 // activity as its context.
			 UserAuthentication ua = (UserAuthentication) savedInstanceState.getParcelable("userInfo");
			 UserAuthentication.setInstance(ua);
			 UserAuthentication.getInstance(this).setContext(this);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both objects are saved on every state save, so onCreate can restore them whichever step
		// is shown.
		outState.putParcelable("propertyManager", PropertyDamageDataManager.getInstance());
		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));
		
	}

}
