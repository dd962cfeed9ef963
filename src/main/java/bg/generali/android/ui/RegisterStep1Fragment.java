/*
 * Runs the first registration step. It collects e-mail, phone, password with confirmation and an
 * optional policy number, checks them locally, then sends them with RegisterTask. The
 * privacy-consent checkbox stores its state on the hosting BaseActivity, and until that state is
 * accepted the register button only turns the consent text red. RegisterTask reports back through
 * onText, where an empty result counts as success: the credentials are stored in
 * UserAuthentication and the SMS confirmation step opens.
 */
package bg.generali.android.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.data.AccountRegistrationRequest;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.RegisterTask;
import bg.generali.android.ui.callbacks.TextCallback;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.ui.util.PrivacyPolicyHelper;

import org.json.JSONException;

public class RegisterStep1Fragment extends BaseFragment implements
		OnClickListener, TextCallback {

	private EditText emailField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private EditText phoneField;
	private EditText policyNumberField;
	/**
	 * Holds the policy number input, which is shown only while hasPolicyCheckBox is checked.
	 */
	private RelativeLayout policyLayout;
	private CheckBox hasPolicyCheckBox;
	private TextView gdprTextView;
	private CheckBox gdprCheckBox;

	/**
	 * Every value is trimmed before the request is built. A JSONException from the request
	 * constructor is shown as an invalid-data error, and no task is started.
	 */
	private void submitRegistration() {
		try {
			AccountRegistrationRequest request = new AccountRegistrationRequest(
					emailField.getText().toString().trim(), policyNumberField
							.getText().toString().trim(), passwordField
							.getText().toString().trim(), phoneField.getText()
							.toString().trim(),hasPolicyCheckBox.isChecked());
			new RegisterTask(getActivity(), request, this).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			DialogHelper.showErrorResource(getActivity(), R.string.invalid_data);
		}
	}

	private void openSmsStep() {
		RegisterStep2Fragment fragment = new RegisterStep2Fragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    /**
     * validateForm returns 0 for a valid form, or else the string resource id of the first problem
     * found, which is shown as the error.
     */
    private void validateAndRegister() {
        int errorId = validateForm();
        if (errorId == 0) {
            submitRegistration();
        } else {
            DialogHelper.showErrorResource(getActivity(), errorId);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: e-mail, phone, policy number
     * (only when the policy box is checked), then password, its length and its confirmation.
     * Length is measured after trimming, so "abc12  " with trailing spaces counts as 5 characters
     * and fails the 6-symbol minimum.
     */
    private int validateForm() {
        if (emailField.getText().toString().trim().length() == 0) {
            return R.string.please_enter_email;
        } else if (phoneField.getText().toString().trim().length() == 0) {
            return R.string.please_enter_phone_number;
        } else if (hasPolicyCheckBox.isChecked() && policyNumberField.getText().toString().trim().length() == 0) {
            return R.string.please_enter_policy_number;
        } else {
            String password = passwordField.getText().toString().trim();
            if (password.length() == 0) {
                return R.string.please_enter_password;
            } else if (password.length() < 6) {
                return R.string.password_must_be_minimum_6_symbols;
            } else {
                String confirmPassword = confirmPasswordField.getText().toString().trim();
                if (confirmPassword.length() == 0) {
                    return R.string.please_confirm_password;
                } else if (!password.equals(confirmPassword)) {
                    // Both values were trimmed, so they count as different only when the text
                    // inside any surrounding spaces differs.
                    return R.string.password_and_confirm_password_are_different;
                }
            }
        }
        return 0;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.register_step_1, null);
		((TextView) layout.findViewById(R.id.fragment_title))
				.setText(R.string.registration);
		emailField = (EditText) layout.findViewById(R.id.email);
		emailField.setHint(Html.fromHtml(getString(R.string.e_mail_address)));
		phoneField = (EditText) layout.findViewById(R.id.mobile);
		phoneField.setHint(Html.fromHtml(getString(R.string.phone_number_)));
        passwordField = (EditText) layout.findViewById(R.id.password);
        passwordField.setHint(Html.fromHtml(getString(R.string.password)));
        confirmPasswordField = (EditText) layout
				.findViewById(R.id.confirm_password);
		confirmPasswordField.setHint(Html
				.fromHtml(getString(R.string.confirm_password_)));
		policyNumberField = (EditText) layout.findViewById(R.id.policy);
		gdprCheckBox = (CheckBox) layout
				.findViewById(R.id.gdPr);
		gdprTextView = (TextView) layout
				.findViewById(R.id.textGdPr);
		gdprTextView.setText(Html.fromHtml(getActivity().getString(
				R.string.privacy_data)));
		// Tapping the consent text opens the privacy policy rather than toggling the checkbox.
		gdprTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrivacyPolicyHelper
						.open(getActivity());
			}
		});
		gdprCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Only checking resets the text to white; unchecking leaves the colour as
						// it is, while the accepted flag on the activity follows the checkbox both
						// ways.
						if (isChecked) {
							gdprTextView.setTextColor(Color.WHITE);
						}
						((BaseActivity) getActivity())
								.setGuaranteeAccepted(isChecked);
					}
				});
		policyNumberField.setHint(Html.fromHtml(getString(R.string.policy_number)));
		policyLayout = (RelativeLayout)layout.findViewById(R.id.regPolicyLayout);
		hasPolicyCheckBox = (CheckBox)layout.findViewById(R.id.regHasPolicyCheckbox);
		hasPolicyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking hides the policy row and clears its text, so a number typed earlier
				// is not sent once the box is unchecked.
				if (isChecked) {
					policyLayout.setVisibility(View.VISIBLE);
				} else {
					policyLayout.setVisibility(View.GONE);
					policyNumberField.setText("");
				}
			}
		});
		layout.findViewById(R.id.register).setOnClickListener(this);
		layout.findViewById(R.id.policy_info).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onText(String result) {
		// A non-empty result is the error text from RegisterTask, and null or empty means
		// registration was accepted; both outcomes are tracked with the e-mail as the label.
		if (result != null && result.length() != 0) {
            ((BaseActivity)getActivity()).trackEvent("account", "unsuccesful register", emailField.getText().toString(), null);
            DialogHelper.showErrorMessage(getActivity(), result);
		} else {
            ((BaseActivity)getActivity()).trackEvent("account", "register", emailField.getText().toString(), null);
            // The credentials are stored before the SMS step, which reads them back to save them.
            // The auth token is cleared until registration completes.
            UserAuthentication
                    .getInstance(getActivity())
                    .setUsername(emailField.getText().toString().trim());
            UserAuthentication
                    .getInstance(getActivity())
                    .setPassword(passwordField.getText().toString().trim(), false);
            UserAuthentication
                    .getInstance(getActivity())
                    .setHasPolicy(hasPolicyCheckBox.isChecked(), getActivity());
            UserAuthentication
                    .getInstance(getActivity())
                    .setAuthToken("");
            openSmsStep();
		}

	}

	@Override
	public void onClick(View v) {
		// Registration is gated on the activity's consent flag, which gdprCheckBox sets; without
		// it, the consent text turning red is the only feedback.
		switch (v.getId()) {
		case R.id.register:
			if (((BaseActivity) getActivity()).isGuaranteeAccepted()) {
				validateAndRegister();
			} else {
				gdprTextView.setTextColor(Color.RED);
			}
			break;
		// Shows an informational dialog about the policy number.
		case R.id.policy_info:
			DialogHelper.showInfo(getActivity(), R.string.info_in_case_more_than_one_policy);
		}
	}
}
