/*
 * Serves as the account hub. The login entry opens LoginFragment inside the host, registration
 * starts RegistrationActivity at step "1", and logout asks for confirmation first. refreshViews
 * decides which entries are visible from UserAuthentication.isEligible, and it runs on every start
 * and after a confirmed logout. A loginShown flag is set when login opens and is carried across
 * state saves in the saved-instance Bundle.
 */
package bg.generali.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.data.UserAuthentication;

/**
 * Shows login and registration entry points, with logout in place of login while the stored
 * account is signed in; each start shows the current state.
 */
public class RegistrationFragment extends BaseFragment implements OnClickListener {

    private TextView logoutTextView;
    private View logoutView;
    private View loginView;
    private View registrationView;
    private boolean loginShown;

    /**
     * Returns early when the fragment is detached, because the dialog builder needs the activity
     * as its context.
     */
    private void showLogoutDialog() {

		if (getActivity() == null) {
			return;
		}

        AlertDialog.Builder logoutDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

		logoutDialog.setTitle(R.string.logout);
		logoutDialog.setMessage(R.string.are_you_sure_you_want_ot_logout_);
		logoutDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty auth token marks the user as logged out. The views are then reset
				// to the logged-out state.
				UserAuthentication.getInstance(getActivity()).setAuthToken("");
				refreshViews();
                ((MainActivity)getActivity()).trackEvent("account", "logout", "", null);
			}
		});
		// A null listener makes No simply close the dialog with no change to the account.
		logoutDialog.setNegativeButton(R.string.no, null);
		logoutDialog.create().show();

	}

	/**
	 * loginShown is set after LoginFragment is handed to the host, which shows it with the same
	 * host set.
	 */
	private void openLoginFragment() {
		LoginFragment fragment = new LoginFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
        loginShown = true;
    }

    /**
     * Shows registration, and login or logout as the stored account is signed out or in.
     */
    private void refreshViews() {
        boolean signedIn = UserAuthentication.getInstance(getActivity()).isEligible();
        loginView.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        // Registration stays visible in both states, while login and logout swap, so exactly one
        // of the two is shown.
        registrationView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(signedIn ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
			// Runs on every start, so returning to this screen shows the current account state.
			refreshViews();
	}

    /**
     * The step is passed as a string extra under "reg_step_position", and nothing is started while
     * the fragment is detached.
     */
    private void openRegistrationStep(String registrationStepPosition) {


        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), RegistrationActivity.class);
            intent.putExtra("reg_step_position", registrationStepPosition);
            startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view ids wired here are the ones onClick dispatches on. refreshViews uses these
        // fields, which works because onStart runs after onCreateView.
        View layout = inflater.inflate(R.layout.registration, null);
        ((TextView) layout.findViewById(R.id.fragment_title))
                .setText(R.string.login_registration);
        loginView = layout.findViewById(R.id.login);
        loginView.setOnClickListener(this);
        logoutView = layout.findViewById(R.id.logout);
        logoutView.setOnClickListener(this);
        logoutTextView = (TextView) layout.findViewById(R.id.logout_text);
        registrationView = layout.findViewById(R.id.registration);
        registrationView.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginShown is restored only when there is saved state; otherwise it keeps its false
        // default.
        if (savedInstanceState != null) {
            loginShown = savedInstanceState.getBoolean("loginShown");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity())
                .trackScreen("Register screen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBoolean("loginShown", loginShown);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                openLoginFragment();
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.registration:
                openRegistrationStep("1");
                break;
            default:
                break;
        }
    }

}
