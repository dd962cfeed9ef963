/*
 * Confirms a new account with the SMS code. A non-empty code is sent by ConfirmAccountTask, which
 * reports back through onText. On success, the accident and property report data are cleared, the
 * username and password that step 1 placed in UserAuthentication are saved, and step 3 opens, in
 * PIN mode when the account has no policy.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.ConfirmAccountTask;
import bg.generali.android.ui.callbacks.TextCallback;
import bg.generali.android.ui.util.DialogHelper;

public class RegisterStep2Fragment extends BaseFragment implements
		OnClickListener, TextCallback {

    private EditText smsCodeField;

    /**
     * Returns 0 when a code was entered, or else the resource id of the error message; nothing
     * else about the code is checked here.
     */
    private int validateSmsCode() {
        if (smsCodeField.getText().toString().trim().length() == 0) {
            return R.string.please_enter_sms_code;
        }
        return 0;
    }

    private void confirmSmsCode() {
        int errorId = validateSmsCode();
        if (errorId == 0) {
            new ConfirmAccountTask(getActivity(),
                    smsCodeField.getText().toString().trim(), this)
                    .execute();
        } else {
            DialogHelper.showErrorResource(getActivity(), errorId);
        }
    }

    private void openNextStep(boolean hasPolicy) {
        RegisterStep3Fragment fragment = new RegisterStep3Fragment();
        fragment.setHost(host);
        fragment.setPinMode(!hasPolicy);
        host.showFragment(fragment);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.register_step_2, null);
		((TextView) layout.findViewById(R.id.fragment_title))
				.setText(R.string.registration);
        smsCodeField = (EditText) layout.findViewById(R.id.sms_code);
		layout.findViewById(R.id.confirm).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onText(String result) {
        // As in step 1, a null or empty result means success, and any other text is an error
        // message to show.
        if (result != null && result.length() != 0) {
            ((BaseActivity)getActivity()).trackEvent("account", "unsuccesful register step 2", "", null);
            DialogHelper.showErrorMessage(getActivity(), result);
        } else {
            ((BaseActivity)getActivity()).trackEvent("account", "registration step 2", "", null);
            // Any report data already held in these three managers is dropped, so the newly
            // confirmed account starts empty.
            ReportAccidentDataManager.getInstance().reset();
            ReportAccidentDataManagerGO.getInstance().reset();
            PropertyDamageDataManager.getInstance().clear();
            UserAuthentication authentication = UserAuthentication
                    .getInstance(getActivity());
            authentication.saveCredentials(
                            getActivity(),
                            authentication.getUsername(),
                            authentication.getPassword(), false, false);
            // refreshHasPolicy supplies the value that decides whether step 3 opens in PIN mode.
            openNextStep(authentication.refreshHasPolicy());
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			confirmSmsCode();
			break;
		default:
			break;
		}
	}

}
