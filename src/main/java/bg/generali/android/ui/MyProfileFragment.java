/*
 * Lets a signed-in user edit their profile and send it back. onCreate restores the account and
 * starts loading provinces, and onCreateView fills the form from that account. onCreateView also
 * shows either the policy-number entry or the registered-user block, depending on
 * UserAuthentication.refreshHasPolicy. onListLoaded receives provinces and then cities,
 * preselecting those of the account's last address, while the two pick dialogs let the user choose
 * others. Picking a different province empties the cached city list so it is fetched again. The
 * update button builds a ClientRegistrationRequest from the form and hands it to SubmitTask, whose
 * reply comes back through onText.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.Address;
import bg.generali.android.data.City;
import bg.generali.android.data.ClientRegistrationRequest;
import bg.generali.android.data.PinType;
import bg.generali.android.data.Province;
import bg.generali.android.data.UserAccount;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.CitiesTask;
import bg.generali.android.tasks.ProvinceListTask;
import bg.generali.android.tasks.SubmitTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.callbacks.TextCallback;
import bg.generali.android.ui.callbacks.UserAccountView;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.util.IbanValidator;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Profile editing screen. The account must be set through setAccount, or restored from saved
 * state, before the view is created, because onCreateView reads it without a null check. Province
 * and city lists arrive later through onListLoaded.
 */
public class MyProfileFragment extends Fragment implements TextWatcher,
        View.OnClickListener, ListCallback, TextCallback {

    /**
     * Only one of these two layouts is visible at a time: onCreateView shows notRegistered when
     * the user has no policy and regUserLayout when they have one.
     */
    private LinearLayout regUserLayout;
    private LinearLayout notRegistered;
    private EditText emailField;
    private EditText mobilePhoneField;
    private EditText nameField;
    private EditText surNameField;
    private EditText lastNameField;
    /**
     * Bound to the view with id policy_date_property; it holds the street address that
     * buildProfileData sends.
     */
    private EditText addressField;
    private EditText fixedPhone;
    /**
     * Show the chosen province and city names; after a province change the city label falls back
     * to the R.string.city placeholder.
     */
    private TextView districtView;
    private TextView cityView;
    private EditText ibanField;
    private EditText policyNumberField;
    /**
     * selectedCity goes into the request as is, so it stays null until the user picks a city or
     * one is matched from the last saved address.
     */
    private City selectedCity;
    private Province selectedProvince;
    /**
     * Both lists start empty, so the dialogs can build zero-length arrays before loading finishes.
     * cities is replaced by a fresh empty list whenever a different province is picked, which
     * makes openCityDialog fetch again.
     */
    private ArrayList<Province> provinces = new ArrayList<Province>();
    private ArrayList<City> cities = new ArrayList<City>();
    private UserAccount account;
    /**
     * Set while a city fetch started from the city button is running. It is saved as
     * toShowCitiesDialog so the result still opens the dialog after recreation.
     */
    boolean cityDialogPending;
    /**
     * Only ever set to true, by buildProfileData when the user already has a policy; nothing in
     * this fragment resets it.
     */
    private boolean includesPolicy;
    /**
     * referenceCode and pinType are replaced only when the account has a value, and are otherwise
     * sent with these defaults (empty string and null).
     */
    private String referenceCode = "";
    private PinType pinType;

    private void openProvinceDialog() {
        showProvinceDialog();
    }

    /**
     * A province must be chosen first. If its cities are not loaded yet, cityDialogPending is set.
     * The CitiesTask result then opens the city dialog instead of preselecting the city of the
     * last saved address.
     */
    private void openCityDialog() {
        if (selectedProvince == null) {
            Toast.makeText(getActivity(), R.string.select_district, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (cities.size() == 0) {
            cityDialogPending = true;
            new CitiesTask(getActivity(), this, selectedProvince.getProvinceId())
                    .execute();
        } else {
            showCityDialog();
        }
    }

    /**
     * Items are added in list order, so the tapped index maps straight back into provinces.
     * Choosing a province with the same id keeps the current city and cached cities. Choosing a
     * different one clears both and resets the city label.
     */
    private void showProvinceDialog() {
        String[] provinceArray = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            provinceArray[i] = provinces.get(i).getLocalizedName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_district);
        builder.setItems(provinceArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedProvince == null
                        || (provinces.get(which).getProvinceId() != selectedProvince
                        .getProvinceId())) {
                    selectedProvince = provinces.get(which);
                    cities = new ArrayList<City>();
                    selectedCity = null;
                    districtView.setText(selectedProvince.getLocalizedName());
                    cityView.setText(R.string.city);
                }
            }
        });
        builder.create().show();
    }

    /**
     * The array mirrors the order of cities, so the tapped index selects the matching City object.
     */
    private void showCityDialog() {
        String[] cityArray = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityArray[i] = cities.get(i).getLocalizedName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_city);
        builder.setItems(cityArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCity = cities.get(which);
                cityView.setText(selectedCity.getLocalizedName());
            }
        });
        builder.create().show();
    }

    /**
     * The last element of the account's address list is treated as the current address. Its id is
     * sent as text, or "-1" when the list is empty; for example, addresses with ids 7 and 12 give
     * "12".
     */
    private ClientRegistrationRequest buildProfileData() throws JSONException {
        String lastAddress;
        if (account.getAddresses().size() == 0) {
            lastAddress = "-1";
        } else {
            lastAddress = Integer.toString(account.getAddresses()
                    .get(account.getAddresses().size() - 1).getId());
        }
        String policyNumberPass = "";
        UserAuthentication ua = UserAuthentication.getInstance(getActivity());
        // A user who already has a policy sends the stored policy number and the text field is
        // ignored. Anyone else sends what they typed, which may be empty.
        if (ua.refreshHasPolicy()) {
            policyNumberPass = account.getPolicyNumber();
            includesPolicy = true;
        } else {
            policyNumberPass = policyNumberField.getText().toString().trim();
        }
        // Every free-text field is trimmed before sending, and the arguments must stay in the
        // order the ClientRegistrationRequest constructor expects.
        ClientRegistrationRequest cd = new ClientRegistrationRequest(
                nameField.getText().toString().trim(), surNameField.getText()
                .toString().trim(), lastNameField.getText().toString()
                .trim(), pinType, referenceCode, selectedCity,
                addressField.getText().toString().trim(), policyNumberPass,
                mobilePhoneField.getText().toString().trim(), emailField
                .getText().toString().trim(), ibanField.getText()
                .toString().trim(), fixedPhone.getText().toString().trim(),
                lastAddress, includesPolicy);
        return cd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.district_button:
                openProvinceDialog();
                break;
            case R.id.city_button:
                openCityDialog();
                break;
            case R.id.update_button:
                // If building the request throws JSONException, an invalid-data error is shown and
                // nothing is submitted.
                try {
                    ClientRegistrationRequest cd = buildProfileData();
                    // This fragment is passed as the TextCallback, so the server reply arrives in
                    // onText.
                    new SubmitTask(getActivity(), cd, this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.showErrorResource(getActivity(), R.string.invalid_data);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * Only the IBAN field registers this watcher. The check runs on every edit but only when the
     * trimmed text is exactly 22 characters, so shorter or longer text never warns. Pasting a
     * 22-character invalid value warns at once.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String value = s.toString().trim();
        if (value.length() == 22) {
            if (!IbanValidator.isValid(value)) {
                Toast.makeText(getActivity(), R.string.invalid_iban, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_profile, null);
        ((TextView) v.findViewById(R.id.fragment_title))
                .setText(R.string.my_profile);
        emailField = (EditText) v.findViewById(R.id.email);
        mobilePhoneField = (EditText) v.findViewById(R.id.mobile_phone);
        nameField = (EditText) v.findViewById(R.id.name);
        surNameField = (EditText) v.findViewById(R.id.surname);
        lastNameField = (EditText) v.findViewById(R.id.lastname);
        addressField = (EditText) v.findViewById(R.id.policy_date_property);
        fixedPhone = (EditText) v.findViewById(R.id.fixed_phone);
        ibanField = (EditText) v.findViewById(R.id.iban);
        // Registered before the field is prefilled, so the account's IBAN set further down also
        // passes through the check in onTextChanged.
        ibanField.addTextChangedListener(this);
        policyNumberField = (EditText) v.findViewById(R.id.policyNumberEdit);
        regUserLayout = (LinearLayout) v.findViewById(R.id.regUserLayout);
        notRegistered = (LinearLayout) v.findViewById(R.id.notRegisteredLayout);
        districtView = (TextView) v.findViewById(R.id.district);
        cityView = (TextView) v.findViewById(R.id.city);
        v.findViewById(R.id.update_button).setOnClickListener(this);

        v.findViewById(R.id.district_button).setOnClickListener(this);
        v.findViewById(R.id.city_button).setOnClickListener(this);

        emailField.setText(account.getEmail());
        mobilePhoneField.setText(account.getMobilePhone() != null ? account.getMobilePhone() : "");
        // Name, surname, last name and address are filled only when the account has a name;
        // otherwise these fields stay as inflated.
        if (account.getName() != null) {
            nameField.setText(account.getName());
            surNameField.setText(account.getSurname());
            lastNameField.setText(account.getLastName());
            if (account.getAddresses().size() > 0) {
                // The address field is filled from the last address's location address.
                // buildProfileData sends it back in that position.
                addressField.setText(account.getAddresses()
                        .get(account.getAddresses().size() - 1).getLocationAddress());
            }
        }
        // The literal text "null" is treated the same as a missing IBAN, and the field is left
        // unchanged.
        if (account.getIban() != null
                && !account.getIban().equals("null")) {
            ibanField.setText(account.getIban());
        }
        // pinType and referenceCode are not shown on screen; they are copied here only so
        // buildProfileData can send them back.
        if (account.getPinType() != null) {
            pinType = account.getPinType();
        }
        if (account.getReferenceCode() != null) {
            referenceCode = account.getReferenceCode();
        }
        if (account.getFixedPhone() != null) {
            fixedPhone.setText(account.getFixedPhone());
        }
        // buildProfileData uses the same flag, so the layout shown here and the policy number that
        // gets sent follow the same answer.
        UserAuthentication ua = UserAuthentication.getInstance(getActivity());
        if (!ua.refreshHasPolicy()) {
            notRegistered.setVisibility(View.VISIBLE);
            regUserLayout.setVisibility(View.GONE);
        } else {
            notRegistered.setVisibility(View.GONE);
            regUserLayout.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same keys that onSaveInstanceState writes; on a first creation the account
        // comes from setAccount instead.
        if (savedInstanceState != null) {
            account = (UserAccount) savedInstanceState.getParcelable("account");
            cityDialogPending = savedInstanceState
                    .getBoolean("toShowCitiesDialog");
        }
        // The province list is requested on every creation, including after a restore, and the
        // result arrives in onListLoaded with which equal to 1.
        new ProvinceListTask(getActivity(), this).execute();
    }

    public void setAccount(UserAccountView view) {
        account = view.getUserAccount();
    }

    /**
     * callback called when update profile information finishes
     */
    @Override
    public void onText(String response) {

        // A null or empty response counts as success. Any other text is treated as the server's
        // error message and shown as is.
        if (response == null || response.length() == 0) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).trackEvent("account",
                        "account updated", "", null);
            }
            UserAuthentication ua = UserAuthentication.getInstance(getActivity());

            // entering a policy number in the profile marks the user as
            // having a policy
            if (!ua.refreshHasPolicy()
                    && policyNumberField.getText().toString().length() > 0) {
                ua.setHasPolicy(true, getActivity());
            }

            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.update_successfull_,
                        Toast.LENGTH_SHORT).show();
                // On success the screen is closed through the activity's back handling.
                getActivity().onBackPressed();
            }

        } else {
            // Each UI step is skipped if the fragment is no longer attached by the time the reply
            // arrives.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).trackEvent("account",
                        "account updated failed", response, null);
                DialogHelper.showErrorMessage(getActivity(), response);
            }
        }
    }

    /**
     * which 1 carries provinces and which 2 carries cities. A null list means the download failed:
     * an error dialog is shown and the earlier list stays in place.
     */
    @Override
    public void onListLoaded(ArrayList<?> array, int which) {
        if (which == 1) {
            if (array != null) {
                provinces = (ArrayList<Province>) array;
                // The province of the last saved address is matched by id. If no province matches,
                // selectedProvince keeps its earlier value, and with none set no city fetch
                // starts.
                if (account.getAddresses().size() > 0) {
                    Address address = account.getAddresses().get(
                            account.getAddresses().size() - 1);
                    for (Province p : provinces) {
                        if (p.getProvinceId() == address
                                .getProvince()) {
                            selectedProvince = p;
                            break;
                        }
                    }
                }

                // As soon as a province is known its cities are requested, so the saved city can
                // be preselected too.
                if (selectedProvince != null) {
                    districtView.setText(selectedProvince.getLocalizedName());
                    new CitiesTask(getActivity(), this, selectedProvince.getProvinceId())
                            .execute();
                }
            } else {
                DialogHelper
                        .showErrorResource(
                                getActivity(),
                                R.string.unable_to_download_provinces_check_your_internet_connection_);
            }
        } else if (which == 2) {
            if (array != null) {
                cities = (ArrayList<City>) array;
                if (cityDialogPending) {
                    // The flag is cleared before the dialog opens, so a later city result
                    // preselects instead of opening the dialog again.
                    cityDialogPending = false;
                    showCityDialog();
                } else {
                    if (account.getAddresses().size() > 0) {
                        Address address = account.getAddresses().get(
                                account.getAddresses().size() - 1);
                        // Matched by location id against the last saved address. If none matches,
                        // selectedCity and the city label stay unchanged.
                        for (City c : cities) {
                            if (c.getLocationId() == address
                                    .getLocation()) {
                                selectedCity = c;
                                cityView.setText(selectedCity.getLocalizedName());
                                break;
                            }
                        }
                    }
                }
            } else {
                DialogHelper
                        .showErrorResource(
                                getActivity(),
                                R.string.unable_to_download_cities_check_your_internet_connection_);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("My profile screen");
    }

    /**
     * Only the account and the pending flag are stored. The province and city lists and the
     * selections are rebuilt from the account when onCreate reloads provinces and onListLoaded
     * runs again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("account", account);
        savedInstanceState.putBoolean("toShowCitiesDialog", cityDialogPending);
    }

}
