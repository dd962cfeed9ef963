/*
 * Lets the user pick English or Bulgarian through two radio buttons mapped to LocaleManager codes
 * 1 and 2, then closes the screen. Only the Bulgarian button is checked in code, when the stored
 * code is 2; otherwise the English button keeps its layout state.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.ui.util.LocaleManager;

/**
 * Language selection screen
 * 
 */
public class LanguageFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

	private RadioButton englishButton;
	private RadioButton bulgarianButton;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.language, null);

		((TextView) rootView.findViewById(R.id.fragment_title)).setText(R.string.language);
		
		englishButton = (RadioButton) rootView.findViewById(R.id.english);
		bulgarianButton = (RadioButton) rootView.findViewById(R.id.bulgarian);
		
		// Language 1 is English, 2 is Bulgarian
		if (LocaleManager.getInstance().getLanguage() == 2)
		{
			bulgarianButton.setChecked(true);
		}
		
		// Listeners are added after the initial check, so preselection does not change the
		// language or close the screen.
		englishButton.setOnCheckedChangeListener(this);
		bulgarianButton.setOnCheckedChangeListener(this);
		
		return rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The button being unchecked also fires with false; only the newly checked one acts.
		if (isChecked)
		{
			switch (button.getId()) {
			case R.id.english:
				LocaleManager.getInstance().setLanguage(getActivity(), 1, true);
				break;
			case R.id.bulgarian:
				LocaleManager.getInstance().setLanguage(getActivity(), 2, true);
				break;
			default:
				// An unknown id returns without closing the screen.
				return;
			}
			((TextView) rootView.findViewById(R.id.fragment_title)).setText(R.string.language);
			
			// Leaves the screen once the new language is set.
			getActivity().onBackPressed();
		}
	}
}
