/*
 * Is one step of a property damage claim, between DamageDetailsFragment and
 * PhotoDocumentationFragment, working on the shared PropertyDamageDataManager singleton.
 * fillFields loads stored values when the view is built. Checkbox changes are written at once,
 * while the text fields are written by saveFields when Next is pressed and again in onStop. Next
 * moves on only when getDetailsError returns -1; any other value is shown as a string resource
 * toast. Two checkboxes show or hide the indemnity sum field and the second insurer's name field.
 */
package bg.generali.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;

/**
 * Insured person screen
 * 
 */
public class InsuredPersonFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView nameAndSurname;
	private TextView addressView;
	private TextView birthDateView;
	private EditText telephoneField;
	
	private LinearLayout insurerNameLayout;
	private EditText insurerNameEdit;
	private EditText indemnitySumEdit;

	private CheckBox authorizeExpertReview;
	private CheckBox haventReceivedIndemnities;
	private CheckBox changeCircumstances;
	private CheckBox validInsurance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.insured_person, null);
		
		
		// Configure the title bar
		((TextView) root.findViewById(R.id.fragment_title)).setText(R.string.insured_person);

		nameAndSurname = (TextView) root.findViewById(R.id.name_and_surname);
		addressView = (TextView) root.findViewById(R.id.address_field);
		birthDateView = (TextView) root.findViewById(R.id.date_birth);
		telephoneField = (EditText) root.findViewById(R.id.telephone_number);
		
		authorizeExpertReview = (CheckBox) root.findViewById(R.id.authorizeExpertReview);
		authorizeExpertReview.setOnCheckedChangeListener(this);
		
		haventReceivedIndemnities = (CheckBox) root.findViewById(R.id.haventReceiveIndemnities);
		haventReceivedIndemnities.setOnCheckedChangeListener(this);
		
		changeCircumstances = (CheckBox) root.findViewById(R.id.change_circumstances);
		changeCircumstances.setOnCheckedChangeListener(this);
		
		validInsurance = (CheckBox) root.findViewById(R.id.valid_insurance);
		validInsurance.setOnCheckedChangeListener(this);
		
		insurerNameEdit = (EditText) root.findViewById(R.id.name_insurer_edit);
		insurerNameLayout = (LinearLayout) root.findViewById(R.id.insuredNameInsurerLayout);
		indemnitySumEdit = (EditText) root.findViewById(R.id.sum_indemnity_edit);
		
		root.findViewById(R.id.back_arrow).setOnClickListener(this);
		root.findViewById(R.id.next_arrow).setOnClickListener(this);
		
		// Listeners are already set, so each setChecked in fillFields that changes a box runs
		// onCheckedChanged, which writes the same value back and sets the dependent fields'
		// visibility; a checked second-insurance box also focuses and opens the keyboard.
		fillFields();
		
		return root;
	}
	
	/**
	 * Fill the screen fields from the stored data
	 */
	private void fillFields()
	{
		PropertyDamageDataManager manager = PropertyDamageDataManager.getInstance();
		
		// Fields are filled only once a policy holder name is stored; otherwise they keep their
		// layout defaults.
		if (manager.getPolicyHolderName() != null)
		{
			nameAndSurname.setText(manager.getPolicyHolderName());
			addressView.setText(manager.getPolicyHolderAddress());
			birthDateView.setText(manager.getPolicyHolderBirthDate());
			
			telephoneField.setText(manager.getPolicyHolderPhone());
			authorizeExpertReview.setChecked(manager.isExpertReview());
			changeCircumstances.setChecked(manager.isCircumstanceChange());
			haventReceivedIndemnities.setChecked(manager.isCollateralByOthers());
			validInsurance.setChecked(manager.isSecondInsurance());
			insurerNameEdit.setText(manager.getSecondInsuranceName());
			// An amount of zero counts as none and leaves the field empty.
			if (manager.getCollateralAmount() != 0d)
			{
				// The amount shows in Double.toString form, e.g. 150.0 as "150.0".
				indemnitySumEdit.setText(Double.toString(manager.getCollateralAmount()));
			}
		}
	}

	
	
	/**
	 * Opens the next screen.
	 */
	private void validateAndProceed() {
		saveFields();
		// The error value is a string resource id, passed straight to Toast.makeText.
		int error = PropertyDamageDataManager.getInstance().getDetailsError();
		// -1 means there is no error
		if (error == -1)
		{
			openNextScreen();
		} else {
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveFields()
	{
		// The phone number is stored trimmed; the insurer name below is stored as typed.
		PropertyDamageDataManager.getInstance().setPolicyHolderPhone(telephoneField.getText().toString().trim());
		// The insurer name is written only while the box is checked, so unchecking keeps the
		// previously stored name.
		if (validInsurance.isChecked())
		{
			PropertyDamageDataManager.getInstance().setSecondInsuranceName(insurerNameEdit.getText().toString());
		}
		// A decimal comma reads as a point. An empty field, or one that is no number, leaves the
		// stored amount unchanged.
		if (haventReceivedIndemnities.isChecked() && !indemnitySumEdit.getText().toString().equals(""))
		{
			try
			{
				// For example, "12,50" is stored as 12.5.
				PropertyDamageDataManager.getInstance().setCollateralAmount(Double.parseDouble(indemnitySumEdit.getText().toString().replace(',', '.')));
			}
			catch (NumberFormatException e)
			{
			}
		}
	}
	
	private void openPreviousScreen() {
		// A new instance is shown rather than returning through the back stack.
		DamageDetailsFragment fragment = new DamageDetailsFragment();
		fragment.setHost(host);
		host.showFragment(fragment);
	}
	
	private void openNextScreen()
	{
		PhotoDocumentationFragment fragment = new PhotoDocumentationFragment();
		fragment.setHost(host);
		host.showFragment(fragment);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity)getActivity()).trackScreen("Insured person screen");
	}

	/**
	 * Show keyboard
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Hide keyboard
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies a usable token for hiding.
		imm.hideSoftInputFromWindow(insurerNameLayout.getWindowToken(), 0);
	}

	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		PropertyDamageDataManager manager = PropertyDamageDataManager.getInstance();

		if (button == authorizeExpertReview) {
			manager.setExpertReview(isChecked);
		} else if (button == changeCircumstances) {
			manager.setCircumstanceChange(isChecked);
		} else if (button == haventReceivedIndemnities) {
			manager.setCollateralByOthers(isChecked);
			// The sum field appears only while the box is checked.
			if (isChecked) {
				indemnitySumEdit.setVisibility(View.VISIBLE);
			} else {
				indemnitySumEdit.setVisibility(View.GONE);
			}
		} else if (button == validInsurance) {
			manager.setSecondInsurance(isChecked);
			insurerNameLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			if (isChecked) {
				insurerNameLayout.requestFocus();
				showKeyboard();
			}
			else
			{
				hideKeyboard();
			}
		}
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

	@Override
	public void onStop() {
		// Saving before stopping keeps typed values however the screen is left; after Next it
		// simply writes the same values a second time.
		saveFields();
		super.onStop();
	}
}
