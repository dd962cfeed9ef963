/*
 * Front screen of the app. Its buttons open the claim, info, branch, medical-centre and settings
 * screens through the host navigator, place calls, and log the user in or out. The buttons that
 * need a signed-in user are enabled from UserAuthentication on each start and after every login
 * message, and the property-damage button also needs a policy. The branch list is fetched once by
 * OfficesTask, answered in showOffice, cached in offices and kept across recreation in the
 * instance state.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.Office;
import bg.generali.android.data.OfficeResponse;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.OfficesTask;
import bg.generali.android.ui.callbacks.FragmentNavigator;
import bg.generali.android.ui.callbacks.MessageCallback;
import bg.generali.android.ui.callbacks.OfficeView;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.ui.util.PhoneCaller;

import java.util.ArrayList;

/**
 * Fragment that represents the front page of the app
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, MessageCallback,
        OfficeView {

    /**
     * Built in onCreate with the activity; it places both the emergency call and the call-centre
     * call.
     */
    private PhoneCaller phoneDialer;

    /**
     * Cached branch list; null or empty makes the branches button fetch it again.
     */
    private ArrayList<Office> offices;

    private Button registrationButton;
    private View carAccidentButton;
    private View propertyAccidentButton;
    private View myInfoButton;

    private void refreshButtons() {

        // Eligibility sets the three protected buttons and the label of the registration button.
        // The policy check can then only disable the property button, so an eligible user without
        // a policy gets car accident and my info but not property damage.
        boolean isAuthenticated = UserAuthentication.getInstance(getActivity()).isEligible();
        carAccidentButton.setEnabled(isAuthenticated);
        propertyAccidentButton.setEnabled(isAuthenticated);
        myInfoButton.setEnabled(isAuthenticated);
        registrationButton.setText(isAuthenticated ? R.string.exit : R.string.login_registration);

        boolean hasPolicy = UserAuthentication.getInstance(getActivity()).refreshHasPolicy();
        if (!hasPolicy) {
            propertyAccidentButton.setEnabled(false);
        }
    }

    /**
     * Tries to show office list
     */
    private void showOffices() {
        if (offices == null || offices.size() == 0) {
            // offices not loaded, fire task to get offices!
            new OfficesTask(getActivity(), this, false).execute();
        } else {
            openOfficeList();
        }
    }

    /**
     * Opens office list
     */
    private void openOfficeList() {
        BranchesFragment officesFragment = new BranchesFragment();
        // The list screen gets the host and this fragment, whose getOffices returns the cached
        // offices.
        officesFragment.loadOffices(host, this);
        host.showFragment(officesFragment);
    }

    /**
     * Opens settings
     */
    private void openSettings() {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setHost(host);
        host.showFragment(settingsFragment);
    }

    /**
     * Opens user authentication
     */
    private void openLogin() {
        LoginFragment authenticationFragment = new LoginFragment();
        authenticationFragment.setHost(host);
        host.showFragment(authenticationFragment);
    }

    /**
     * Opens list of medical centers
     */
    private void openMedicalCenters() {
        HospitalListFragment medicalCentersFragment = new HospitalListFragment();
        medicalCentersFragment.setHost(host);
        host.showFragment(medicalCentersFragment);
    }

    /**
     * Opens car accident tab
     */
    private void openCarAccident() {
        CarAccidentFragment carAccidentFragment = new CarAccidentFragment();
        carAccidentFragment.setHost(host);
        host.showFragment(carAccidentFragment);
    }

    /**
     * Opens property accident tab
     */
    private void openPropertyAccident() {
        PropertyDamageFragment propertyAccidentFragment = new PropertyDamageFragment();
        propertyAccidentFragment.setHost(host);
        host.showFragment(propertyAccidentFragment);
    }

    /**
     * Opens user information tab
     */
    private void openMyInfo() {
        MyInfoFragment myInfoFragment = new MyInfoFragment();
        myInfoFragment.setHost(host);
        host.showFragment(myInfoFragment);
    }

    /**
     * Shows confirm dialog for logout upon logout button click
     */
    private void confirmLogout() {
        // Returns early when the fragment is not attached, since the builder and the handlers
        // below need the activity.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.are_you_sure_you_want_ot_logout_);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty auth token signs the user out.
                UserAuthentication.getInstance(getActivity()).setAuthToken("");
                ((MainActivity) getActivity()).trackEvent("account", "logout", "", null);
                // The back stack is cleared before the login screen replaces this one.
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setHost((MainActivity) getActivity());

                ((MainActivity) getActivity()).clearBackStack();

                ((MainActivity) getActivity()).replaceFragment(loginFragment);
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start, so the buttons match the sign-in state each time the screen
        // becomes visible.
        refreshButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, null);

        view.findViewById(R.id.button_call_callcenter).setOnClickListener(this);
        view.findViewById(R.id.button_call_112).setOnClickListener(this);
        carAccidentButton = view.findViewById(R.id.button_car_accident);
        carAccidentButton.setOnClickListener(this);
        propertyAccidentButton = view.findViewById(R.id.button_property_accident);
        propertyAccidentButton.setOnClickListener(this);
        view.findViewById(R.id.button_generali_branches).setOnClickListener(this);
        view.findViewById(R.id.button_medical_centers).setOnClickListener(this);
        registrationButton = (Button) view.findViewById(R.id.registration);
        registrationButton.setOnClickListener(this);
        myInfoButton = view.findViewById(R.id.button_my_info);
        myInfoButton.setOnClickListener(this);
        // The title bar works as the settings button.
        view.findViewById(R.id.button_titlebar).setOnClickListener(this);
        return view;
    }

    @Override
    public ArrayList<Office> getOffices() {
        return offices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the cached branch list, so a recreated screen does not need to fetch it
            // again.
            offices = savedInstanceState.getParcelableArrayList("offices");
        }
        phoneDialer = new PhoneCaller(getActivity());

        ((BaseActivity) getActivity()).showPrivacyDialogIfNeeded();
    }

    @Override
    public void showOffice(OfficeResponse response) {
        // save offices

        if (response.hasMessage()) {
            // There are three outcomes. An error message is shown as is; an empty list shows a
            // connection error and leaves the cache empty so the next click retries; a non-empty
            // list is cached and opened.
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
        } else if (response.getOffices().size() == 0) {
            DialogHelper.showErrorResource(getActivity(), R.string.unable_to_get_offices_check_your_internet_connection_);
        } else {
            offices = response.getOffices();
            openOfficeList();
        }
    }

    @Override
    public void setHost(FragmentNavigator navigator) {
        super.setHost(navigator);
    }

    @Override
    public void onMessage(String message) {
        // A null or empty message means login succeeded; any other text is shown after the error
        // prefix. In both cases the buttons are refreshed.
        if (message == null || message.length() == 0) {
            Toast.makeText(getActivity(), R.string.login_successful_, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_) + message, Toast.LENGTH_LONG).show();
        }
        refreshButtons();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Main screen");
    }

    public void openSkypeStore(Context context) {
        // Opens the chat app's store page; the new-task flag lets the given context start it even
        // when that context is not an activity.
        Uri uri = Uri.parse("market://details?id=com.skype.raider");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelableArrayList("offices", offices);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_call_112:
                // The emergency number is dialled directly, with no confirmation dialog.
                phoneDialer.call("112");
                break;
            case R.id.button_call_callcenter:
                // The call-centre dialog offers a phone call, a call through the chat app, or
                // cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                // Add the buttons
                builder.setPositiveButton(getString(R.string.by_phone), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        phoneDialer.call("+35920000000");
                    }
                });
                builder.setNeutralButton(getString(R.string.skype), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // When the chat app is installed a call link is opened in it, otherwise
                        // its store page opens.
                        if (isSkypeInstalled(getActivity()))
                            openSkypeChat(getActivity(), "skype:examplia-bg?call");
                        else
                            openSkypeStore(getActivity());
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                // Set other dialog properties
                builder.setMessage(getString(R.string.call_generali));
                builder.create().show();
                break;
            case R.id.button_car_accident:
                openCarAccident();
                break;
            case R.id.button_generali_branches:
                showOffices();
                break;
            case R.id.button_medical_centers:
                openMedicalCenters();
                break;
            case R.id.button_my_info:
                openMyInfo();
                break;
            case R.id.button_property_accident:
                openPropertyAccident();
                break;
            case R.id.button_titlebar:
                openSettings();
                break;
            case R.id.registration:
                // The same button logs out a signed-in user after confirmation, or opens the login
                // screen otherwise.
                if (UserAuthentication.getInstance(getActivity()).isEligible()) {
                    confirmLogout();
                } else {
                    openLogin();
                }
            default:
                break;
        }
    }
}
