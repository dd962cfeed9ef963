/*
 * Collects the place and time of an accident and one chosen policy for the report held in the
 * ReportAccidentDataManager singleton. onCreateView shows the current time, embeds a MapFragment
 * and then overwrites fields from the singleton through restoreReportData. onStop and the next
 * arrow copy the form back through saveReportData. The policy button fetches a list of policies
 * through a MotorPoliciesTask when none are cached, then lets the user pick one, which fills the
 * policy views and becomes selectedPolicy. onConnected centers the map on the last known location
 * and fills in the address by reverse geocoding.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.MobilePolicy;
import bg.generali.android.data.MobilePolicyResponse;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.tasks.MotorPoliciesTask;
import bg.generali.android.ui.callbacks.DataCallback;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for entering the place and time of the accident and choosing one of the user's policies
 *
 * @see BaseFragment
 * @see MapFragment.OnViewReadyListener
 * @see android.view.View.OnClickListener
 * @see DataCallback
 */
public class OwnVehicleFragment extends BaseFragment implements View.OnClickListener, DataCallback, MapFragment.OnViewReadyListener {

    /**
     * Child fragment that holds the map; onViewReady reads the GoogleMap from it.
     */
    private MapFragment mapFragment;
    private TextView dateAndTimeView;
    private EditText addressInput;
    private TextView policyNumberView;
    private TextView policyDataView;
    private TextView insuranceView;
    /**
     * Set only when a row of the policy picker is tapped; saveReportData copies the vehicle and
     * owner data only while this is set.
     */
    private MobilePolicy selectedPolicy;
    /**
     * Cache of the last lookup without a message. While it is null or empty, loadPolicies fetches
     * again; otherwise the picker reuses it.
     */
    private ArrayList<MobilePolicy> policies;
    /**
     * Null until onViewReady, or whenever the map fragment gives none; onConnected checks it
     * before moving the camera.
     */
    private GoogleMap googleMap;
    /**
     * Last known position, or null; coordinates are saved only when it is set.
     */
    private Location currentLocation;

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saving on stop keeps the form in the singleton when another step replaces this one or
        // the app goes to the background.
        saveReportData();
    }

    /**
     * Copies the form into the singleton, and with a selected policy also its vehicle, owner and
     * dates. Both dates are parsed with the dd.MM.yy, HH:mm pattern, which must match the policy's
     * expiry text and the date view.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveReportData() {
        ReportAccidentDataManager dataManager = ReportAccidentDataManager.getInstance();
        dataManager.setAddress(addressInput.getText().toString().trim());
        dataManager.setPolicyNumber(policyNumberView.getText().toString().trim());
        // The policy data view's text, which the picker fills with the expiry date, is stored as
        // the contract number.
        dataManager.setContractNumber(policyDataView.getText().toString().trim());
        dataManager.getPlace().setAddress(addressInput.getText().toString().trim());
        if (currentLocation != null){
            dataManager.getPlace().setLatitude(currentLocation.getLatitude());
            dataManager.getPlace().setLongitude(currentLocation.getLongitude());
        }

        if(selectedPolicy != null) {
            dataManager.setUpn(selectedPolicy.getPolicy().getUpn());
            dataManager.setVehicle(selectedPolicy.getVehicle());
            dataManager.setVehicleType(selectedPolicy.getVehicle().getVehicleType());
            dataManager.setMobilePolicy(selectedPolicy);
            dataManager.setInsuranceType(selectedPolicy.getPolicy().getInsuranceType());
            dataManager.setPlate(selectedPolicy.getVehicle().getPlate());
            dataManager.setVin(selectedPolicy.getVehicle().getVin());
            dataManager.setPolicyBrand(selectedPolicy.getVehicle().getBrand());
            dataManager.setPolicyModel(selectedPolicy.getVehicle().getModel());
            dataManager.setManufactureYear(selectedPolicy.getVehicle().getManufactureYear());
            dataManager.setEngineCapacity(selectedPolicy.getVehicle().getEngineCapacity());
            dataManager.setFuelType(selectedPolicy.getVehicle().getFuelType());
            dataManager.setEnginePower(selectedPolicy.getVehicle().getEnginePowerHp());
            if (selectedPolicy.getVehicle().getEnginePowerHp()!= null && !selectedPolicy.getVehicle().getEnginePowerHp().equals("0")){
                dataManager.setEnginePower(selectedPolicy.getVehicle().getEnginePowerHp());
            }
            // The color is copied only when it is present and has a non-empty localized name;
            // otherwise an earlier color in the singleton stays.
            if (selectedPolicy.getVehicle().getColor() != null && !selectedPolicy.getVehicle().getColor().getLocalizedName().equals("")){
                dataManager.setColor(selectedPolicy.getVehicle().getColor());
            }
            dataManager.setFullName(selectedPolicy.getPolicy().getOwner().getFirstName()+" "+selectedPolicy.getPolicy().getOwner().getMiddleName()+" "+selectedPolicy.getPolicy().getOwner().getLastName());
            dataManager.setInsuredAddress(selectedPolicy.getPolicy().getOwner().getAddress());
            // A phone that is null, or the literal text null, is not written.
            if(selectedPolicy.getPolicy().getOwner().getPhone() != null && !selectedPolicy.getPolicy().getOwner().getPhone().equals("null")) {
                dataManager.setPhoneNumber(selectedPolicy.getPolicy().getOwner().getPhone());
            }

            // If the expiry date fails to parse, the event date is skipped too, since both share
            // this try block.
            Calendar validTill = Calendar.getInstance();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
                validTill.setTime(sdf.parse(selectedPolicy.getPolicy().getExpiringDate()));
                dataManager.setPolicyValidTill(validTill);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(dateAndTimeView.getText().toString()));
                // The event date is written here only with a selected policy; the OK button of the
                // date dialog stores it as well.
                dataManager.setEventDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Overwrites the views with stored values. Without a stored event date, the view keeps the
     * current time set in onCreateView; empty policy fields keep their layout text.
     */
    @SuppressLint("SimpleDateFormat")
    private void restoreReportData(){
        ReportAccidentDataManager dataManager = ReportAccidentDataManager.getInstance();
        if(dataManager.getEventDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
            dateAndTimeView.setText(sdf.format(dataManager.getEventDate().getTime()));
        }
        addressInput.setText(dataManager.getAddress());
        if(dataManager.getPolicyNumber() != null && dataManager.getPolicyNumber().length() > 0)
            policyNumberView.setText(dataManager.getPolicyNumber());
        if(dataManager.getContractNumber() != null && dataManager.getContractNumber().length() > 0)
            policyDataView.setText(dataManager.getContractNumber());
        if(dataManager.getInsuranceType() != null)
            insuranceView.setText(dataManager.getInsuranceType().getLocalizedName());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_and_time, null);
        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.place_and_time);
        ((TextView) view.findViewById(R.id.date_and_time_label)).setText(Html.fromHtml(getActivity().getString(R.string.date_and_time_label)));
        dateAndTimeView = (TextView) view.findViewById(R.id.date_and_time);
        dateAndTimeView.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
        // Shows the current moment as the default; restoreReportData, which runs at the end,
        // replaces it with any stored event date.
        dateAndTimeView.setText(sdf.format(new Date()));
        addressInput = (EditText) view.findViewById(R.id.enter_iban_property);
        mapFragment = MapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map_fragment_view, mapFragment).commit();
        policyDataView = (TextView) view.findViewById(R.id.policy_data);
        insuranceView = (TextView) view.findViewById(R.id.insurance);
        policyNumberView = (TextView) view.findViewById(R.id.policy_number_text);
        // Only this button, not the number text, starts the policy lookup.
        view.findViewById(R.id.policy_number_button).setOnClickListener(this);
        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.next_arrow).setOnClickListener(this);
        restoreReportData();
        return view;
    }

    @Override
    public void onViewReady() {
        // getMap may return null, which leaves the location layer off and camera moves skipped.
        googleMap = mapFragment.getMap();
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    /**
     * Receives the result of the MotorPoliciesTask started in loadPolicies. A response carrying a
     * message is shown as an error and leaves the cached list unchanged. Otherwise the list is
     * cached and offered at once.
     */
    @Override
    public void onData(MobilePolicyResponse data) {
        if (data.hasMessage())
            DialogHelper.showErrorMessage(getActivity(), data.getMessage());
        else {
            // The list is replaced even when it is empty; showPolicyPicker then opens a dialog
            // with no rows.
            policies = data.getPolicies();
            showPolicyPicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).trackScreen("Place and time (car) screen");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation on the inherited googleApiClient gives null when no position is known.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (currentLocation == null){
            // Posted to the main looper so the toast shows on the UI thread.
            new Handler(getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.unable_to_get_current_location_, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Moves the map to the position at zoom level 17 when a map exists.
            CameraUpdate center =            CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude()),17);
                        if (googleMap != null)
                            googleMap.moveCamera(center);

            // One synchronous reverse lookup; its first address line replaces the address field.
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
                        addressInput.setText(address);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_and_time:
                showDateTimePicker();
                break;
            case R.id.policy_number_button:
                loadPolicies();
                break;
            case R.id.back_arrow:
                break;
            case R.id.next_arrow:
                // Saved first so getPolicyError checks the current form. It returns -1 when the
                // data passes; any other value is used as a string resource id for the toast.
                saveReportData();
                int error = ReportAccidentDataManager.getInstance().getPolicyError();
                if (error == -1)
                    openNextStep();
                else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens a dialog with a date picker and a time picker, starting from the stored event date or
     * from now. The date is capped at the current moment. OK stores and shows the choice; Cancel
     * only closes the dialog.
     */
    private void showDateTimePicker() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.date_and_time_picker_dialog, null));
        dialog.setTitle(R.string.select_date_and_time);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        datePicker.setMaxDate(System.currentTimeMillis());
        Calendar curDate = ReportAccidentDataManager.getInstance().getEventDate();
        if(curDate == null)
            curDate = Calendar.getInstance();
        // updateDate and Calendar.MONTH both count months from zero, so the values pass straight
        // through.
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
                // An existing stored Calendar is changed in place. Its seconds and milliseconds
                // stay as they were, or are taken from now for a new Calendar.
                Calendar date = ReportAccidentDataManager.getInstance().getEventDate();
                if(date == null)
                    date = Calendar.getInstance();
                date.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                date.set(Calendar.MONTH, datePicker.getMonth());
                date.set(Calendar.YEAR, datePicker.getYear());
                date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                ReportAccidentDataManager.getInstance().setEventDate(date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm");
                // The display pattern matches the one saveReportData parses back.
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
     * Opens the vehicle data step with this fragment's host, without setting the injured flag.
     */
    private void openNextStep() {
        final VehicleDataFragment vehicleFragment = new VehicleDataFragment();
        vehicleFragment.setHost(host);
        host.showFragment(vehicleFragment);
    }

    /**
     * The MotorPoliciesTask gets this fragment as its DataCallback, so its result reaches onData.
     */
    private void loadPolicies() {
        // An empty cached list also triggers a new fetch, so a lookup that returned nothing is
        // tried again on the next press.
        if(policies == null || policies.size() == 0) {
            final MotorPoliciesTask task = new MotorPoliciesTask(getActivity(), this);
            task.execute();
        }
        else {
            showPolicyPicker();
        }
    }

    /**
     * Lists each cached policy by its upn, in list order, so a tapped row index maps to the same
     * position in policies. For example, with three policies, tapping the second row gives id 1
     * and selects policies.get(1).
     */
    private void showPolicyPicker() {
        String[] data = new String[policies.size()];
        for (int i = 0; i < policies.size(); i++)
            data[i] = policies.get(i).getPolicy().getUpn();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_policy);
        builder.setItems(data, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Selecting a row fills the three policy views, whose texts saveReportData later
                // stores as the policy number and contract number.
                selectedPolicy = policies.get(id);
                policyNumberView.setText(selectedPolicy.getPolicy().getUpn());
                insuranceView.setText(selectedPolicy.getPolicy().getInsuranceType().getLocalizedName());
                policyDataView.setText(selectedPolicy.getPolicy().getExpiringDate());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
