/*
 * Collects the last registration step: a person or company id with its type, the person's names
 * and, unless pin mode is on, a province, city and address, then checks and submits them. Province
 * and city lists are downloaded the first time they are needed by ProvinceListTask and CitiesTask,
 * which answer in onListLoaded. The lists, the selections, the id, its type and the mode are kept
 * in the saved state. All taps go through onClick. Confirm runs validateForm and, when it returns
 * 0, builds a ClientRegistrationRequest for SubmitTask. onText then treats an empty reply as
 * success and any other text as an error.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.City;
import bg.generali.android.data.ClientRegistrationRequest;
import bg.generali.android.data.PinType;
import bg.generali.android.data.Province;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.CitiesTask;
import bg.generali.android.tasks.ProvinceListTask;
import bg.generali.android.tasks.SubmitTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.callbacks.TextCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class RegisterStep3Fragment extends BaseFragment implements View.OnClickListener,ListCallback,TextCallback{
	private  EditText egnEdit;
	/**
	 * Both lists stay empty until downloaded, and an empty list is what makes pickProvince and
	 * pickCity start a download instead of showing the dialog.
	 */
	private  ArrayList<Province> provinces=new ArrayList<Province>();
	private  ArrayList<City> cities=new ArrayList<City>();
	private  TextView personCompany;
	private  Province selectedProvince;
	private  City selectedCity;
	private  TextView districtView;
	private  TextView cityView;
	/**
	 * Starts as an empty string rather than null because validateForm calls pin.length() directly.
	 */
	private  String pin="";
	/**
	 * Null until the pin dialog is confirmed with a radio button checked; validateForm rejects
	 * null before any other check.
	 */
	private  PinType pinType;
	/**
	 * Guards against two pin dialogs at once, since both the click and the focus listener on
	 * egnEdit can open one.
	 */
	private  boolean pinDialogShowing;

	private  EditText etAddress;
	private  EditText editName;
	private  EditText editSurName;
	private  EditText editLastName;

	/**
	 * Read only in onCreateView, so setPinMode must be called before the view is created. It is
	 * kept in the saved state, so a recreated step keeps its mode.
	 */
	private  boolean pinMode;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.register_step_3, null);
		TextView title=(TextView) view.findViewById(R.id.fragment_title);
		title.setText(R.string.registration);
		editName=(EditText) view.findViewById(R.id.name);
		editName.setHint(Html.fromHtml(getString(R.string.name_)));
		editSurName=(EditText) view.findViewById(R.id.surname);
		editSurName.setHint(Html.fromHtml(getString(R.string.surname_)));
		editLastName=(EditText) view.findViewById(R.id.last_name);
		editLastName.setHint(Html.fromHtml(getString(R.string.last_name_)));
		etAddress=(EditText) view.findViewById(R.id.address);
		etAddress.setHint(Html.fromHtml(getString(R.string.address_italic_star)));
		 personCompany=(TextView) view.findViewById(R.id.person_company);
		 districtView=(TextView) view.findViewById(R.id.district);
		 cityView=(TextView) view.findViewById(R.id.city);
		// Selections restored in onCreate are shown on their labels again.
		if(selectedProvince!=null) districtView.setText(selectedProvince.getLocalizedName());
		if(selectedCity!=null) cityView.setText(selectedCity.getLocalizedName());
		if(pin!=null&&pin.length()>0) personCompany.setText(pin);
		view.findViewById(R.id.person_company_button).setOnClickListener(this);
		view.findViewById(R.id.district_button).setOnClickListener(this);
		view.findViewById(R.id.city_button).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		egnEdit=(EditText) view.findViewById(R.id.egnEdit);
		// In pin mode the id is entered through egnEdit, and the address and the three picker
		// buttons are hidden; validateForm skips the city and address checks in this mode to
		// match.
		if(pinMode){
			egnEdit.setVisibility(View.VISIBLE);
			// With focus disabled, a tap reaches the click listener, which opens the pin dialog
			// with useEgnField true.
			egnEdit.setFocusable(false);

			egnEdit.setOnClickListener(this);
			egnEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showPinDialog(true);
					}
				}
			});
			etAddress.setVisibility(View.GONE);
			view.findViewById(R.id.addressHint).setVisibility(View.GONE);
			view.findViewById(R.id.person_company_button).setVisibility(View.GONE);
			view.findViewById(R.id.district_button).setVisibility(View.GONE);
			view.findViewById(R.id.city_button).setVisibility(View.GONE);
		}
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			provinces=savedInstanceState.getParcelableArrayList("provinces");
			cities=savedInstanceState.getParcelableArrayList("cities");
			selectedProvince=savedInstanceState.getParcelable("selectedProvince");
			selectedCity=savedInstanceState.getParcelable("selectedCity");
			pin=savedInstanceState.getString("pin");
			pinType=savedInstanceState.getParcelable("pinType");
			pinMode=savedInstanceState.getBoolean("pinMode");
		}
	}
	/**
	 * A city can only be picked once a province is chosen, because the city download needs the
	 * province id.
	 */
	private void pickCity(){
		if(selectedProvince==null){
			Toast.makeText(getActivity(), R.string.select_district, Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty list means no cities have been downloaded for the selected province yet;
		// changing province empties it again. The task answers through onListLoaded with request
		// type 2.
		if(cities.size()==0){
			new CitiesTask(getActivity(), this, selectedProvince.getProvinceId()).execute();
		}else{
			showCityDialog();
		}
	}
	private void submitForm(){
		int res=validateForm();
		if(res==0){
			submitRegistration();
		}else{
			DialogHelper.showErrorResource(getActivity(), res);
		}
	}
	/**
	 * Provinces are downloaded once, and the reply comes to onListLoaded with request type 1;
	 * later taps reuse the stored list.
	 */
	private void pickProvince(){
		if(provinces.size()==0){
			new ProvinceListTask(getActivity(), this).execute();
		}else{
			showProvinceDialog();
		}
	}
	/**
	 * Returns the message resource of the first invalid field, or 0 when the form is valid.
	 */
	private int validateForm(){
		// The first failing check decides the message. Example: pinType EIK, pin "123", pinMode
		// true, name "Acme" and empty surnames passes every check and returns 0, since surname and
		// last name are only required when the type is not EIK.
		if(pinType==null){
			return R.string.please_select_person_company;
		}else if(pin.length()==0){
			return R.string.please_insert_person_company_id;
		}else if(!pinMode&&selectedCity==null){
			return R.string.please_select_city;
		}else if(!pinMode&&etAddress.getText().toString().trim().length()==0){
			return R.string.please_insert_address;
		}else if(editName.getText().toString().trim().length()==0){
			return R.string.please_enter_name;
		}else if(pinType!=PinType.EIK&&editSurName.getText().toString().trim().length()==0){
			return R.string.please_enter_surname;
		}else if(pinType!=PinType.EIK&&editLastName.getText().toString().trim().length()==0){
			return R.string.please_enter_last_name;
		}else{
			return 0;
		}
	}
	/**
	 * Sends the registration.
	 */
	private void submitRegistration(){
		try {
			ClientRegistrationRequest userRegistrationRequest = buildRegistrationRequest();
			// This fragment is handed to SubmitTask as its callback.
			new SubmitTask(getActivity(), userRegistrationRequest, this).execute();
		} catch (JSONException e) {
			// If building the request throws, nothing is sent and only a generic invalid data
			// error is shown.
			e.printStackTrace();
			DialogHelper.showErrorResource(getActivity(), R.string.invalid_data);
 		}

	}
/**
 * Builds the registration request from the form.
 * @throws JSONException
 */
	private ClientRegistrationRequest buildRegistrationRequest() throws JSONException {
		// In pin mode the city and address are still passed, the city possibly null; the last
		// argument is true only outside pin mode.
		return new ClientRegistrationRequest(editName.getText().toString().trim(), editSurName.getText().toString().trim(), editLastName.getText().toString().trim(), pinType, pin, selectedCity, etAddress.getText().toString().trim(), "", "", "", "", "", "-1",!pinMode);
	}
	/**
	 * dialog of prov
	 */
	private void showProvinceDialog(){
		String[]provinceNames=new String[provinces.size()];
		for(int i=0;i<provinces.size();i++){
			provinceNames[i]=provinces.get(i).getLocalizedName();
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_district);
		builder.setItems(provinceNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Provinces are compared by id, so choosing the same one again keeps the
				// downloaded cities and the chosen city. A different province clears both, so the
				// next city tap downloads afresh and validateForm asks for a new city.
				if(selectedProvince==null||provinces.get(which).getProvinceId()!=selectedProvince.getProvinceId()){
					selectedProvince=provinces.get(which);
					cities=new ArrayList<>();
					selectedCity=null;
					districtView.setText(selectedProvince.getLocalizedName());
					cityView.setText(R.string.city);
				}
				
			}
		});
		Dialog dialog=builder.create();
		dialog.show();
	}
	/**
	 * dialog of city
	 */
	private void showCityDialog(){
		String[]cityNames=new String[cities.size()];
		for(int i=0;i<cities.size();i++){
			cityNames[i]=cities.get(i).getLocalizedName();
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_city);
		builder.setItems(cityNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes cities in the same order as cityNames was built.
				selectedCity=cities.get(which);
				cityView.setText(selectedCity.getLocalizedName());
			}
		});
		Dialog dialog=builder.create();
		dialog.show();
	}
	/**
	 * Radio button id for the selected pin type, or -1.
	 */
	private int pinTypeButtonId(){
		// The -1 fallback is passed to RadioGroup.check, which leaves no button checked.
		if(pinType==PinType.EGN){
			return R.id.egn;
		}else if(pinType==PinType.EIK){
			return R.id.eik;
		}if(pinType==PinType.PNF){
			return R.id.pnf;
		}else{
			return -1;
		}
		
	}
	/**
	 * Dialog for entering the person or company id.
	 */
	private void showPinDialog(final boolean useEgnField){
		if(pinDialogShowing){
			return;
		}
		final Dialog dialog=new Dialog(getActivity());
		dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.pin_dialog, null));
		dialog.setTitle(R.string.person_company);
		final RadioGroup radioGroup=((RadioGroup)dialog.findViewById(R.id.pin_radiogroup));
		// The dialog opens with the current type and id filled in, so confirming without changes
		// keeps them.
		radioGroup.check(pinTypeButtonId());
		final EditText pinEditText=(EditText) dialog.findViewById(R.id.pin_edit_text);
		pinEditText.setText(pin);
		Button okButton=(Button) dialog.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// With no radio button checked, getCheckedRadioButtonId gives -1 and pinTypeFromId
				// returns null, which validateForm later reports.
				pinType=pinTypeFromId(radioGroup.getCheckedRadioButtonId());
				pin=pinEditText.getText().toString().trim();
				// An empty id puts the placeholder text back on the label and leaves the name
				// fields as they were.
				if(pin.length()==0){
					if(useEgnField){
						egnEdit.setText(R.string.person_company);
					}else{
						personCompany.setText(R.string.person_company);
					}
				}else{
					// useEgnField picks which label shows the id: egnEdit in pin mode,
					// personCompany otherwise.
					if(useEgnField){
						egnEdit.setText(pin);
					}else{
						personCompany.setText(pin);
					}	
	            // EIK hides surname and last name and relabels the first field as company name,
	            // matching validateForm, which skips those two fields for EIK.
	            if(pinType==PinType.EIK){
	            	editSurName.setVisibility(View.GONE);
					editLastName.setVisibility(View.GONE);
					editName.setHint(Html.fromHtml(getString(R.string.company_name)));
					
				}else{
					editSurName.setVisibility(View.VISIBLE);
					editLastName.setVisibility(View.VISIBLE);
					editName.setHint(Html.fromHtml(getString(R.string.name_)));
					
				}
				}

				pinDialogShowing=false;
				dialog.dismiss();
			}
		});
		Button cancelButton=(Button) dialog.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				pinDialogShowing=false;
			}
		});
		// Back and a tap outside close the dialog too, so the guard is cleared on every dismissal.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				pinDialogShowing=false;
			}
		});
		// Set after the content is in place so the dialog spans the screen width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Raised before show so a second tap or focus event during showing is ignored.
		pinDialogShowing=true;
		dialog.show();
	}
	/**
	 * Pin type for the given radio button id, or null.
	 */
	private PinType pinTypeFromId(int id){
		// Inverse of pinTypeButtonId; an unknown id, including -1, gives null.
		if(R.id.egn==id){
			return PinType.EGN;
		}else if(R.id.eik==id){
			return PinType.EIK;
		}if(R.id.pnf==id){
			return PinType.PNF;
		}else{
			return null;
		}
		
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The name fields' visibility and texts are not saved here; onCreateView restores only the
		// province, city and id labels from these values.
		outState.putParcelableArrayList("provinces", provinces);
		outState.putParcelableArrayList("cities", cities);
		outState.putParcelable("selectedProvince", selectedProvince);
		outState.putParcelable("selectedCity", selectedCity);
		outState.putString("pin", pin);
		outState.putParcelable("pinType", pinType);
		outState.putBoolean("pinMode", pinMode);
	}
	@Override
	public void onClick(View v) {
		// egnEdit and person_company_button share the pin dialog; the id comparison tells it which
		// label to update.
		switch (v.getId()) {
		case R.id.egnEdit:
		case R.id.person_company_button:
			showPinDialog(v.getId()==R.id.egnEdit);
			break;
		case R.id.district_button:
			pickProvince();
			break;
		case R.id.city_button:
			pickCity();
			break;	
		
		case R.id.confirm:
			submitForm();
			break;
		}
	}
	@Override
	public void onText(String message) {
		// A null or empty reply counts as success. The role is set to 3, the auth token is
		// cleared, remembering the password and automatic sign-in are switched on, and
		// MainActivity is brought to the top with CLEAR_TOP while this activity finishes.
		if(message==null||message.length()==0){
			((BaseActivity) getActivity()).trackEvent("account", "registration step 3", "", null);
			UserAuthentication.getInstance(getActivity()).setUserRole(3);
			Toast.makeText(getActivity(), R.string.registration_success_, Toast.LENGTH_SHORT).show();
			UserAuthentication.getInstance(getActivity()).setAuthToken("");
			UserAuthentication.registrationCompleted=true;
			UserAuthentication.getInstance(getActivity()).setRememberPassword(true);
			UserAuthentication.getInstance(getActivity()).setSignInAutomatically(true);
			Intent intent=new Intent(getActivity(),MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}else{
			 ((BaseActivity) getActivity()).trackEvent("account", "registration step 3", "", null);
			DialogHelper.showErrorMessage(getActivity(), message);
		}
		
	}
	@Override
	public void onListLoaded(ArrayList<?> items, int requestType) {
		// Type 1 carries provinces and type 2 cities. Null items mean the download failed: an
		// error is shown and the list stays empty, so the next tap tries again.
		switch (requestType) {
		case 1:
			if(items!=null){
				provinces=(ArrayList<Province>) items;
				showProvinceDialog();
			}else{
				DialogHelper.showErrorResource(getActivity(), R.string.unable_to_download_provinces_check_your_internet_connection_);
			}
			break;
		case 2:
			if(items!=null){
				cities=(ArrayList<City>) items;
				showCityDialog();
			}else{
				DialogHelper.showErrorResource(getActivity(), R.string.unable_to_download_cities_check_your_internet_connection_);
			}
			break;

		default:
			break;
		}

	}

	public void setPinMode(boolean pinMode) {
		this.pinMode = pinMode;
	}
	

}
