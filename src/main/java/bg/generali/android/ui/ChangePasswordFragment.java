/*
 * Collects the old password and a new one typed twice, checks them locally, then sends the change
 * through ChangePasswordTask, whose outcome comes back to onResult. On success it tracks the
 * event, shows a toast, stores the new password as the remembered one if the user keeps a password
 * saved, and closes the screen with a back press. Any other result is shown as an error dialog.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.ChangePasswordTask;
import bg.generali.android.ui.callbacks.StringCallback;
import bg.generali.android.ui.util.DialogHelper;

public class ChangePasswordFragment extends BaseFragment implements StringCallback {

	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_password, null);

		((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.change_password);

		oldPassword = (EditText) view.findViewById(R.id.oldPasswordEdit);
		newPassword = (EditText) view.findViewById(R.id.newPasswordEdit);
		confirmPassword = (EditText) view.findViewById(R.id.confirmPasswordEdit);

		view.findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePassword();
			}
		});

		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see bg.generali.android.ui.callbacks.StringCallback#onResult(java.lang.String)
	 */
	@Override
	public void onResult(String error) {
		// A null or empty string signals success, and any other text is the error message to show.
		if (error == null || error.length() == 0) {
			((BaseActivity) getActivity()).trackEvent("account", "change password", "", null);
			Toast.makeText(getActivity(), R.string.change_password_successful, Toast.LENGTH_SHORT).show();

			UserAuthentication userAuth = UserAuthentication.getInstance(getActivity());

			// Only users who chose to remember their password get the stored copy replaced, and
			// the username and login-ready flag are kept as they were.
			if (userAuth.isRememberPassword()) {
				userAuth.saveCredentials(getActivity(), userAuth.getUsername(), newPassword.getText().toString().trim(), true, userAuth.isLoginReady());
			}

			getActivity().onBackPressed();
		} else {
			((BaseActivity) getActivity()).trackEvent("account", "unsuccesful login", "", null);
			DialogHelper.showErrorMessage(getActivity(), error);
		}
	}

	/**
	 * Runs three checks in order and stops at the first failure with a dialog: old password empty,
	 * new password empty, then new and confirm differing. Values are trimmed first, so " abc " and
	 * "abc" count as matching.
	 */
	private boolean validateInputs() {
		if (oldPassword.getText().toString().trim().equals("")) {
			DialogHelper.showInfo(getActivity(), R.string.please_enter_old_password);
			return false;
		}

		if (newPassword.getText().toString().trim().equals("")) {
			DialogHelper.showInfo(getActivity(), R.string.please_enter_new_password);
			return false;
		}

		if (!newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
			DialogHelper.showInfo(getActivity(), R.string.passwords_do_not_match);
			return false;
		}

		return true;
	}

	private void changePassword() {
		if (!validateInputs()) {
			return;
		}

		// Sends the trimmed values, the same form that validateInputs checked and that onResult
		// later saves.
		ChangePasswordTask task = new ChangePasswordTask(getActivity(), this, oldPassword.getText().toString().trim(), newPassword.getText()
				.toString().trim());
		task.execute();
	}
}
