/*
 * Final screen of the property-damage flow, where the user enters the IBAN, account holder, damage
 * description and privacy consent held in PropertyDamageDataManager. Text fields are saved trimmed
 * on stop and when Next is pressed, while consent is written each time the box is toggled. Next
 * runs the bank validation: -1 finishes the activity, and any other value is shown as a toast.
 * Back opens PhotoDocumentationFragment with the current host.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;

public class PropertyComplementaryDataFragment extends BaseFragment implements OnClickListener {

    private EditText ibanEdit;
    private EditText accountHolderEdit;
    private EditText damageDescriptionEdit;
    private CheckBox consentCheckBox;

    /**
     * Consent is not saved here, because the checkbox listener has already written it.
     */
    private void saveFields() {

        PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();

        dataManager.setIban(ibanEdit.getText().toString().trim());
        dataManager.setAccountHolder(accountHolderEdit.getText().toString().trim());
        dataManager.setDamageDescription(damageDescriptionEdit.getText().toString().trim());        
    }

    private void openPreviousScreen() {
        PhotoDocumentationFragment photoDocumentationFragment =
                new PhotoDocumentationFragment();
        photoDocumentationFragment.setHost(host);
        host.showFragment(photoDocumentationFragment);
    }

    private void loadFields() {
        PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();

        // The consent listener is attached before this runs, so a restored value that changes the
        // box is written back to the manager unchanged.
        consentCheckBox.setChecked(dataManager.isPrivacyConsent());
        ibanEdit.setText(dataManager.getIban());
        accountHolderEdit.setText(dataManager.getAccountHolder());
        damageDescriptionEdit.setText(dataManager.getDamageDescription());        
    }

    @Override
    public void onStop() {
        // Saves on every stop, so the entered values are kept when the user leaves by any route.
        saveFields();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.complementory_data_property, null);
        TextView fragment_title = (TextView) v.findViewById(R.id.fragment_title);
        fragment_title.setText(R.string.complementory_data);
        accountHolderEdit = (EditText) v.findViewById(R.id.enter_account_holder_property);
        ibanEdit = (EditText) v.findViewById(R.id.enter_iban_property);
        damageDescriptionEdit = (EditText) v.findViewById(R.id.damages_description_edit_text);
        consentCheckBox = (CheckBox) v.findViewById(R.id.i_give_consent_property);

        consentCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();
                dataManager.setPrivacyConsent(isChecked);
            }
        });

        v.findViewById(R.id.back_arrow).setOnClickListener(this);
        v.findViewById(R.id.next_arrow).setOnClickListener(this);

        loadFields();
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Complementory data screen");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_arrow:
                openPreviousScreen();
                break;
            case R.id.next_arrow:
                // Saves first because the bank validation reads the stored values, not the fields.
                saveFields();
                int validationError = PropertyDamageDataManager.getInstance().getBankValidationError();

                if (validationError == -1) {
                    // A valid result ends the whole activity instead of opening another fragment.
                    getActivity().finish();
                } else {
                    // The error is a string resource id, passed to Toast.makeText as is.
                    Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
