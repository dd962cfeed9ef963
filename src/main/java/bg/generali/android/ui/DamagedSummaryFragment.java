/*
 * Collects the date, time, place, kind of damage and policy for an accident report, and keeps them
 * in the shared ReportAccidentDataManagerGO singleton. onCreateView builds the views, embeds a
 * MapFragment and refills the fields from the singleton through restoreReportData. onStop and the
 * next arrow write the fields back through saveReportData, so the values survive leaving and
 * returning to the screen. A policy number typed into the field, or entered in a dialog, starts a
 * PolicyItemTask whose result arrives in showData and becomes selectedPolicy. onConnected uses the
 * last known location to center the map and fill in the address, and two check boxes act as an
 * exclusive pair that sets the motor-damaged flag.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.MobilePolicy;
import bg.generali.android.data.MobilePolicyResponse;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.tasks.PolicyItemTask;
import bg.generali.android.ui.callbacks.DataView;
import bg.generali.android.ui.util.DialogHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for reporting accident of damaged party
 *
 * @see BaseFragment
 * @see MapFragment.OnViewReadyListener
 * @see android.widget.CompoundButton.OnCheckedChangeListener
 * @see android.view.View.OnClickListener
 * @see DataView
 */
public class DamagedSummaryFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DataView, MapFragment.OnViewReadyListener {

    /**
     * Child fragment that holds the map; onViewReady reads the GoogleMap from it once its view
     * exists.
     */
    private MapFragment mapFragment;
    /**
     * This box and damagedOtherCheckBox are kept opposite by onCheckedChanged, so after any user
     * change exactly one of them is checked.
     */
    private CheckBox damagedVehicleCheckBox;
    private CheckBox damagedOtherCheckBox;
    private boolean policyInputFocused;
    private TextView dateAndTimeView;
    private EditText addressInput;
    private EditText policyNumberInput;
    private TextView policyDateView;
    private TextView insuranceView;
    /**
     * Null until onViewReady runs, and still null if the map fragment returns none; onConnected
     * checks it before moving the camera.
     */
    private GoogleMap googleMap;
    /**
     * Last known position from the fused location provider, or null when none was available;
     * saveReportData writes coordinates only when this is set.
     */
    private Location currentLocation;
    /**
     * Set only in showData, from the first policy of a lookup; it stays null until a lookup
     * returns at least one policy.
     */
    private MobilePolicy selectedPolicy;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving here keeps the entered values in the singleton when another step replaces this
        // screen or the app goes to the background, so restoreReportData can show them again.
        saveReportData();
    }

    /**
     * Text fields are always written, trimmed. Coordinates are written only with a known location,
     * and policy details only with a selected policy. Both dates are parsed with the same
     * dd.MM.yy, HH:mm pattern used for display, so the expiry text and the date view must follow
     * that layout.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveReportData() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
        dataManager.setAccidentAddress(addressInput.getText().toString().trim());
        dataManager.setPolicyNumber(policyNumberInput.getText().toString().trim());
        // The text of the policy date view is what gets stored as the contract number, and
        // restoreReportData puts it back into that same view.
        dataManager.setContractNumber(policyDateView.getText().toString().trim());
        dataManager.getPlace().setAddress(addressInput.getText().toString().trim());
        if (currentLocation != null){
            dataManager.getPlace().setLatitude(currentLocation.getLatitude());
            dataManager.getPlace().setLongitude(currentLocation.getLongitude());
        }

        // Only the vehicle box is read here, since onCheckedChanged keeps the other box as its
        // opposite.
        dataManager.setMotorDamaged(damagedVehicleCheckBox.isChecked());

        if(selectedPolicy != null) {
            dataManager.setUpn(selectedPolicy.getPolicy().getUpn());
            dataManager.setMobilePolicy(selectedPolicy);
            dataManager.setInsuranceType(selectedPolicy.getPolicy().getInsuranceType());
            // The full name is the first, middle and last name joined by single spaces.
            dataManager.setFullName(selectedPolicy.getPolicy().getOwner().getFirstName()+" "+selectedPolicy.getPolicy().getOwner().getMiddleName()+" "+selectedPolicy.getPolicy().getOwner().getLastName());
            dataManager.setInsuredAddress(selectedPolicy.getPolicy().getOwner().getAddress());
            // The phone is skipped both when it is null and when it holds the literal text null,
            // so such a value leaves any earlier phone in the singleton.
            if(selectedPolicy.getPolicy().getOwner().getPhone() != null && !selectedPolicy.getPolicy().getOwner().getPhone().equals("null")) {
                dataManager.setInsuredPhone(selectedPolicy.getPolicy().getOwner().getPhone());
            }

            // Both parses share one try block. If the expiry date fails to parse, the accident
            // time is not stored either. If only the second parse fails, the expiry date has
            // already been stored. For example, an expiry of 05.03.24, 14:30 becomes 5 March 2024
            // at 14:30 in the default time zone.
            Calendar validTill = Calendar.getInstance();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
                validTill.setTime(sdf.parse(selectedPolicy.getPolicy().getExpiringDate()));
                dataManager.setPolicyValidTill(validTill);
                // The accident time is written here only when a policy is selected; the OK button
                // of the date dialog also stores it directly.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(dateAndTimeView.getText().toString()));
                dataManager.setAccidentTime(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills the views from the singleton. A null or empty policy number or contract number leaves
     * the layout's own text in place, and a missing accident time leaves the date view untouched.
     */
    @SuppressLint("SimpleDateFormat")
    private void restoreReportData(){
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
        if(dataManager.getAccidentTime() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
            dateAndTimeView.setText(sdf.format(dataManager.getAccidentTime().getTime()));
        }
        addressInput.setText(dataManager.getAccidentAddress());
        if(dataManager.getPolicyNumber() != null && dataManager.getPolicyNumber().length() > 0)
            policyNumberInput.setText(dataManager.getPolicyNumber());
        if(dataManager.getContractNumber() != null && dataManager.getContractNumber().length() > 0)
            policyDateView.setText(dataManager.getContractNumber());
        if(dataManager.getInsuranceType() != null)
            insuranceView.setText(dataManager.getInsuranceType().getLocalizedName());
        // Checking the other box triggers onCheckedChanged, which unchecks the vehicle box and
        // clears the motor flag. Otherwise the vehicle box stays checked, as set in onCreateView.
        if(!dataManager.isMotorDamaged())
            damagedOtherCheckBox.setChecked(true);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_and_time_go, null);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.date_and_place);
        ((TextView) view.findViewById(R.id.date_and_time_label)).setText(Html.fromHtml(getActivity().getString(R.string.date_and_time_label_event)));
        dateAndTimeView = (TextView) view.findViewById(R.id.date_and_time);
        dateAndTimeView.setOnClickListener(this);
        damagedVehicleCheckBox = (CheckBox)view.findViewById(R.id.damaged_vehicle_checkbox);
        damagedOtherCheckBox = (CheckBox)view.findViewById(R.id.damagedOtherCheckbox);
        // The vehicle box starts checked before any listener is attached, so this default does not
        // touch the singleton.
        damagedVehicleCheckBox.setChecked(true);
        damagedVehicleCheckBox.setOnCheckedChangeListener(this);
        damagedOtherCheckBox.setOnCheckedChangeListener(this);
        addressInput = (EditText) view.findViewById(R.id.enter_iban_property);
        mapFragment = MapFragment.newInstance();
        // replace puts a fresh map fragment into the container each time the view is created.
        getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_view, mapFragment).commit();
        policyDateView = (TextView) view.findViewById(R.id.policy_date_text);
        insuranceView = (TextView) view.findViewById(R.id.insurance_text);
        policyNumberInput = (EditText)view.findViewById(R.id.enter_generaly_policy);
        policyInputFocused = true;
        // When the field loses focus while it holds text, a lookup starts and its result comes
        // back through showData. Every such focus loss starts a new task, even if the number has
        // not changed.
        policyNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                {
                    if (!policyNumberInput.getText().toString().equals(""))
                    new PolicyItemTask(getActivity(), DamagedSummaryFragment.this, policyNumberInput.getText().toString()).execute();
                    policyInputFocused = false;
                }
                else
                    policyInputFocused = true;
            }
        });
        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.next_arrow).setOnClickListener(this);
        // This runs last, after every view exists and the check box listeners are attached, so
        // restoring a non-motor state also unchecks the vehicle box.
        restoreReportData();
        return view;
    }

    @Override
    public void onViewReady() {
        // getMap may still return null. In that case the location layer stays off and onConnected
        // skips moving the camera.
        googleMap = mapFragment.getMap();
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    /**
     * Takes only the first policy of the lookup. A null response or an empty list leaves the
     * earlier selection and the views unchanged; a message from the lookup is shown.
     */
    @Override
    public void showData(MobilePolicyResponse data) {
            if(data != null && data.getPolicies().size()>0) {
                selectedPolicy = data.getPolicies().get(0);
                if (selectedPolicy != null) {
                    policyDateView.setText(selectedPolicy.getPolicy().getExpiringDate());
                    insuranceView.setText(selectedPolicy.getPolicy().getInsuranceType().getLocalizedName());
                }
            }
            else if(data != null && data.hasMessage())
                DialogHelper.showErrorMessage(getActivity(), data.getMessage());

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).trackScreen("Place and time (car) screen");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // googleApiClient is the client whose connection triggers this callback. getLastLocation
        // gives null when no position is known.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (currentLocation == null){
            // Posting to the main looper makes the toast show on the UI thread, whichever thread
            // delivers this callback.
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.unable_to_get_current_location_, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Centers the map at zoom level 17 on the current position.
            CameraUpdate center =            CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude()),17);
            if (googleMap != null)
                googleMap.moveCamera(center);

            // The reverse lookup asks for one result and takes its first address line. It runs
            // synchronously inside this callback.
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses;
            try {
                // An IOException, a null or empty result or a missing first line leaves the address
                // input as it was.
                addresses = geocoder.getFromLocation(currentLocation.getLatitude(),
                        currentLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    if (addresses.get(0).getAddressLine(0) != null) {
                        String address = addresses.get(0).getAddressLine(0);
                        // This replaces whatever the user typed or restoreReportData put in the
                        // field.
                        addressInput.setText(address);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the two boxes exclusive and the singleton's motor flag in step. Checking one box
     * unchecks the other, and unchecking one box checks the other, so one box always stays
     * checked. For example, unchecking the vehicle box takes the outer else branch with buttonView
     * not equal to the other box: the other box is checked and motor damage is set to false.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // Detach the listeners so the programmatic changes below don't recurse
        damagedOtherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        damagedVehicleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        if(isChecked) {
            if(buttonView != damagedVehicleCheckBox) {
                damagedVehicleCheckBox.setChecked(false);
                ReportAccidentDataManagerGO.getInstance().setMotorDamaged(false);
            }
            else {
                damagedOtherCheckBox.setChecked(false);
                ReportAccidentDataManagerGO.getInstance().setMotorDamaged(true);
            }
        }
        else {
            if(buttonView != damagedOtherCheckBox) {
                damagedOtherCheckBox.setChecked(true);
                ReportAccidentDataManagerGO.getInstance().setMotorDamaged(false);
            }
            else {
                damagedVehicleCheckBox.setChecked(true);
                ReportAccidentDataManagerGO.getInstance().setMotorDamaged(true);
            }
        }
        // Both boxes get this fragment back as their listener, ready for the next user change.
        damagedOtherCheckBox.setOnCheckedChangeListener(DamagedSummaryFragment.this);
        damagedVehicleCheckBox.setOnCheckedChangeListener(DamagedSummaryFragment.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_and_time:
                showDateTimePicker();
                break;
            case R.id.enter_generaly_policy:
                onPolicyNumberRequested();
                break;
            case R.id.back_arrow:
                break;
            // Saving first lets getPolicyValidationError check the current form. With no error
            // (-1), a damaged vehicle opens the vehicle data step marked as injured; otherwise the
            // damaged party data step opens. Any other value is a string resource id for the toast.
            case R.id.next_arrow:
                // Saving first means the validation reads the form as it is now, not as it was at
                // the last onStop.
                saveReportData();
                int error = ReportAccidentDataManagerGO.getInstance().getPolicyValidationError();
                if (error == -1)
                    if (ReportAccidentDataManagerGO.getInstance().isMotorDamaged())
                        openNextStep();
                    else
                        openDamagedPartyData();
                else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens a dialog with a date picker and a time picker that start from the stored accident
     * time, or from now. The date picker's maximum is the current moment, so future days can't be
     * chosen. OK writes the choice into the stored Calendar and the view; Cancel changes neither.
     */
    private void showDateTimePicker() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.date_and_time_picker_dialog, null));
        dialog.setTitle(R.string.select_date_and_time);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        datePicker.setMaxDate(System.currentTimeMillis());
        Calendar curDate = ReportAccidentDataManagerGO.getInstance().getAccidentTime();
        if (curDate == null)
            curDate = Calendar.getInstance();
        // updateDate takes a zero-based month, the same as Calendar.MONTH, so no conversion is
        // needed.
        datePicker.updateDate(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH));
        int hour = curDate.get(Calendar.HOUR_OF_DAY);
        int minute = curDate.get(Calendar.MINUTE);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(createTimeChangedListener(timePicker, hour, minute, datePicker));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(curDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(curDate.get(Calendar.MINUTE));
        final Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // An existing stored Calendar is edited in place, so the singleton already holds
                // the new value before setAccidentTime runs. Seconds and milliseconds are kept
                // from that Calendar, or taken from now for a new one.
                Calendar date = ReportAccidentDataManagerGO.getInstance().getAccidentTime();
                if(date == null)
                    date = Calendar.getInstance();
                date.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                date.set(Calendar.MONTH, datePicker.getMonth());
                date.set(Calendar.YEAR, datePicker.getYear());
                date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                ReportAccidentDataManagerGO.getInstance().setAccidentTime(date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
                // This is the pattern saveReportData parses, so the displayed text can be read
                // back there.
                dateAndTimeView.setText(sdf.format(date.getTime()));
                dialog.dismiss();
            }
        });
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the vehicle data step with the injured flag set; the new fragment shares this
     * fragment's host.
     */
    private void openNextStep() {
        final VehicleDataFragment vehicleFragment = new VehicleDataFragment();
        vehicleFragment.setHost(host);
        vehicleFragment.setInjured(true);
        host.showFragment(vehicleFragment);
    }

    /**
     * Used when the other-damage box is checked; opens the damaged party step with the same host.
     */
    private void openDamagedPartyData() {
        final DamagedPartyDataFragment damagedPartyFragment= new DamagedPartyDataFragment();
        damagedPartyFragment.setHost(host);
        host.showFragment(damagedPartyFragment);
    }

    private void onPolicyNumberRequested() {
        showPolicyNumberDialog();
    }

    /**
     * Asks for a policy number in a numeric text box. The field's current text is offered for
     * editing unless it equals the placeholder string. OK with non-blank text copies the untrimmed
     * text into the field and starts a lookup whose result comes through showData; blank input or
     * Cancel changes nothing.
     */
    private void showPolicyNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.enter_number_policy_generali);

                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                if(!policyNumberInput.getText().toString().equals(getString(R.string.number_policy_generali)))
                    input.setText(policyNumberInput.getText());

                builder.setView(input);


                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String value = input.getText().toString();

                                if(!value.trim().equals("")) {
                                    policyNumberInput.setText(value);
                                    new PolicyItemTask(getActivity(), DamagedSummaryFragment.this, value).execute();
                                }
                            }
                        });

                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
    }
}
