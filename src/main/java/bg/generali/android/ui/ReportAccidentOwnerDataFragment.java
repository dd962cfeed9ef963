/*
 * Collects the injured owner's personal data into the injured record of
 * ReportAccidentDataManagerGO. Fields are filled from that record when the view is created and
 * written back, trimmed, on stop and when Next is pressed. The foreigner checkbox decides whether
 * the PIN field (PinType.EGN) or the foreign-ID field (PinType.PNF) is saved, and it also enables
 * and shows the foreign-ID field. Back opens the vehicle-data screen or the damaged-party screen
 * depending on isMotorDamaged. Next opens AccidentCircumstancesGoFragment only when
 * getInjuredValidationError returns -1.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PinType;
import bg.generali.android.data.ReportAccidentDataManagerGO;

public class ReportAccidentOwnerDataFragment extends BaseFragment implements OnClickListener,
OnCheckedChangeListener {
    private EditText firstNameEdit;
    private EditText middleNameEdit;
    private EditText lastNameEdit;
    
    private EditText addressEdit;
    private EditText telephoneEdit;
    private EditText emailEdit;
    
    private EditText pinEdit;
    /**
     * The record's PIN type as read in loadFields; saving takes the type from the checkbox, not
     * from this field.
     */
    private PinType pinType;
    
    private CheckBox foreignerCheckBox;
    private EditText foreignerIdEdit;
    /**
     * Container that is shown or hidden together with the foreign-ID field.
     */
    private View foreignerIdLayout;

    private void openNextScreen() {
        AccidentCircumstancesGoFragment circumstancesFragment =
                new AccidentCircumstancesGoFragment();
        circumstancesFragment.setHost(host);
        host.showFragment(circumstancesFragment);
    }
    
    private void openPreviousScreen() {
        BaseFragment previousFragment;
        
        // Chooses the previous screen from the stored report: the vehicle screen, flagged with
        // setInjured(true), when motor damage is recorded, and the damaged-party screen otherwise.
        if (ReportAccidentDataManagerGO.getInstance().isMotorDamaged()) {
            VehicleDataFragment vehicleDataFragment =
                    new VehicleDataFragment();
            vehicleDataFragment.setHost(host);
            vehicleDataFragment.setInjured(true);
            
            previousFragment = vehicleDataFragment;
        } else {
            DamagedPartyDataFragment damagedPartyDataFragment =
                    new DamagedPartyDataFragment();
            damagedPartyDataFragment.setHost(host);
            
            previousFragment = damagedPartyDataFragment;
        }
        
        host.showFragment(previousFragment);
    }

    /**
     * Copies every trimmed field into the injured record. The foreigner box and the foreign ID are
     * kept in the record's PIN type and PIN.
     */
    private void saveData() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
        
        dataManager.getInjured().setMobilePhone(telephoneEdit.getText().toString().trim());
        dataManager.getInjured().setAddress(addressEdit.getText().toString().trim());        
        dataManager.getInjured().setEmail(emailEdit.getText().toString().trim());
        dataManager.getInjured().setFirstName(firstNameEdit.getText().toString().trim());
        dataManager.getInjured().setLastName(lastNameEdit.getText().toString().trim());
        dataManager.getInjured().setMiddleName(middleNameEdit.getText().toString().trim());
        
        // Only one of the two ID fields is saved. Example: with the box checked, PIN field "A" and
        // foreign-ID field "B", the record gets PNF and PIN "B"; unchecked, it gets EGN and PIN
        // "A".
        if (foreignerCheckBox.isChecked()) {
            dataManager.getInjured().setPinType(PinType.PNF);
            dataManager.getInjured().setPin(foreignerIdEdit.getText().toString().trim());
        } else {
            dataManager.getInjured().setPinType(PinType.EGN);
            dataManager.getInjured().setPin(pinEdit.getText().toString().trim());
        }
    }

    private void setForeignerIdVisible(boolean isVisible) {        
        foreignerIdLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private void loadFields(View v) {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
        
        addressEdit.setText(dataManager.getInjured().getAddress());
        telephoneEdit.setText(dataManager.getInjured().getMobilePhone());
        
        firstNameEdit.setText(dataManager.getInjured().getFirstName());
        lastNameEdit.setText(dataManager.getInjured().getLastName());
        middleNameEdit.setText(dataManager.getInjured().getMiddleName());
        // The stored PIN goes into the PIN field whatever its type, so for a PNF record the same
        // value appears in both ID fields.
        pinEdit.setText(dataManager.getInjured().getPin());
        emailEdit.setText(dataManager.getInjured().getEmail());
        pinType = dataManager.getInjured().getPinType();
        
        boolean foreigner = pinType == PinType.PNF;
        // The listener is already attached, so this fires onCheckedChanged only when the state
        // changes from unchecked; the explicit calls below apply the same enabled and visible
        // state when it does not.
        foreignerCheckBox.setChecked(foreigner);
        // The foreign ID is filled only for a PNF record; otherwise the field is cleared.
        foreignerIdEdit.setText(foreigner ? dataManager.getInjured().getPin() : "");
        
        foreignerIdEdit.setEnabled(foreigner);
        setForeignerIdVisible(foreigner);
        
    }    

    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, so the entered data is kept when the user leaves by any route.
        saveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_for_accident_go, null);
        TextView fragment_title = (TextView) v.findViewById(R.id.fragment_title);
        fragment_title.setText(R.string.data_for_owner);
        
        firstNameEdit = (EditText)v.findViewById(R.id.firstNameEdit);
        middleNameEdit = (EditText)v.findViewById(R.id.middleNameEdit);
        lastNameEdit = (EditText)v.findViewById(R.id.lastNameEdit);
        
        addressEdit = (EditText)v.findViewById(R.id.addressEdit);
        telephoneEdit = (EditText)v.findViewById(R.id.telephone);
        emailEdit = (EditText)v.findViewById(R.id.emailEdit);
        
        pinEdit = (EditText)v.findViewById(R.id.pin);
        
        TextView firstNamelabel = (TextView)v.findViewById(R.id.firstNamelabel);
        firstNamelabel.setText(Html.fromHtml(getActivity().getString(R.string.name_)));
        
        TextView middleNamelabel = (TextView)v.findViewById(R.id.middleNamelabel);
        middleNamelabel.setText(Html.fromHtml(getActivity().getString(R.string.surname_)));
        
        TextView lastNamelabel = (TextView)v.findViewById(R.id.lastNamelabel);
        lastNamelabel.setText(Html.fromHtml(getActivity().getString(R.string.last_name_)));
        
        TextView address_label = (TextView)v.findViewById(R.id.address_label);
        address_label.setText(Html.fromHtml(getActivity().getString(R.string.address_)));
        
        TextView telephone_label = (TextView)v.findViewById(R.id.telephone_label);
        telephone_label.setText(Html.fromHtml(getActivity().getString(R.string.phone_number_)));
        
        TextView email_label = (TextView)v.findViewById(R.id.email_label);
        email_label.setText(Html.fromHtml(getActivity().getString(R.string.email_)));
        
        TextView egn_label = (TextView)v.findViewById(R.id.egn_label);
        egn_label.setText(Html.fromHtml(getActivity().getString(R.string.pin_)));
        
        
        foreignerCheckBox = (CheckBox)v.findViewById(R.id.foreigner);
        foreignerCheckBox.setOnCheckedChangeListener(this);
        
        foreignerIdEdit = (EditText)v.findViewById(R.id.foreigner_id);
        // Disabled until loadFields or the foreigner checkbox enables it.
        foreignerIdEdit.setEnabled(false);
        
        foreignerIdLayout = v.findViewById(R.id.foreigner_id_layout);
        
        v.findViewById(R.id.back_arrow).setOnClickListener(this);
        v.findViewById(R.id.next_arrow).setOnClickListener(this);
        
        // Runs after every field and the checkbox listener are set up, because it writes to all of
        // them.
        loadFields(v);
        
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Data for the owner screen");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {        
        // The only checkbox registered with this listener; other buttons are ignored.
        if (buttonView == foreignerCheckBox) {
            foreignerIdEdit.setEnabled(isChecked);
            
            if (!isChecked) {
                // Clears a foreign ID typed before unchecking, so it is not saved as the PIN.
                foreignerIdEdit.setText("");
            }
            
            // Hidden when unchecked, so only the field that will be saved is on screen.
            setForeignerIdVisible(isChecked);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_arrow:
                openPreviousScreen();
                break;
            case R.id.next_arrow:
                // Saves first so the validation reads the values currently on screen.
                saveData();
                
                ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
                int validationError = dataManager.getInjuredValidationError();
                
                // -1 means the record is valid; any other value is a string resource id shown as a
                // toast.
                if (validationError == -1) {
                    openNextScreen();
                } else {
                    Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
                }
                
                break;
            default:
                break;
        }
    }
}
