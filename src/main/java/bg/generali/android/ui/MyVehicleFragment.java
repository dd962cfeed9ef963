/*
 * Shows the insured party's details and a damage diagram for one vehicle type, as a step of an
 * accident report. onCreateView reads the vehicle type from the shared ReportAccidentDataManager
 * singleton, shows the matching diagram and takes that type's crash-point set. Each toggle marker
 * then writes its state into that set through onCheckedChanged. saveData writes the phone number
 * and the crash points back to the singleton, both when the fragment stops and before moving
 * forward. The forward arrow advances only when the singleton reports no error.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bg.generali.android.R;
import bg.generali.android.data.BaseCrashPoints;
import bg.generali.android.data.CarCrashPoints;
import bg.generali.android.data.CrashPoinDetails;
import bg.generali.android.data.MotorcycleCrashPoints;
import bg.generali.android.data.OtherCrashPoints;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.VanCrashPoints;
import bg.generali.android.data.VehicleTypeEnum;

public class MyVehicleFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView fullNameView;
    private TextView policyDateView;
    private EditText telephoneField;
    /**
     * The crash-point set for the current vehicle type, taken from the singleton in onCreateView.
     * The toggles edit it directly, and saveData stores it back under the same type.
     */
    private BaseCrashPoints crashPoints;
    private VehicleTypeEnum vehicleType;

    /**
     * Both navigation helpers create a new fragment and pass on the same host, which performs the
     * switch.
     */
    private void openNextScreen() {
        AccidentCircumstancesFragment f = new AccidentCircumstancesFragment();
        f.setHost(host);
        host.showFragment(f);
    }

    private void openPreviousScreen() {
        VehicleDataFragment f = new VehicleDataFragment();
        f.setHost(host);
        host.showFragment(f);
    }

    /**
     * Each branch casts crashPoints to the subclass matching the getter used for that type in
     * onCreateView, so the cast lines up with what was loaded.
     */
    private void saveData() {
        ReportAccidentDataManager raDataManager = ReportAccidentDataManager
                .getInstance();
        raDataManager.setPhoneNumber(telephoneField.getText().toString()
                .trim());
        if (vehicleType == VehicleTypeEnum.CAR) {
            raDataManager.setCarCrashPoints((CarCrashPoints) crashPoints);
        } else if (vehicleType == VehicleTypeEnum.MOTOCYCLE) {
            raDataManager
                    .setMotorcycleCrashPoints((MotorcycleCrashPoints) crashPoints);
            crashPoints = ReportAccidentDataManager.getInstance()
                    .getMotorcycleCrashPoints();
        } else if (vehicleType == VehicleTypeEnum.VAN) {
            raDataManager.setVanCrashPoints((VanCrashPoints) crashPoints);
        } else if (vehicleType == VehicleTypeEnum.OTHER) {
            raDataManager.setOtherCrashPoints((OtherCrashPoints) crashPoints);
        }
    }

    /**
     * Each crash point's id is a view id in the inflated layout. The marker's state is set before
     * the listener is attached, so restoring it does not call onCheckedChanged.
     */
    @SuppressLint("SimpleDateFormat")
    private void populateVehicleData(View v) {
        ReportAccidentDataManager raDataManager = ReportAccidentDataManager
                .getInstance();
        fullNameView.setText(raDataManager.getFullName());
        // Despite the field name, this view shows the insured address.
        policyDateView.setText(raDataManager.getInsuredAddress());
        telephoneField.setText(raDataManager.getPhoneNumber());
        for (CrashPoinDetails crashPoint : crashPoints.getPoints()) {
            ToggleButton marker = (ToggleButton) v.findViewById(crashPoint
                    .getId());
            marker.setChecked(crashPoint.isChecked());
            marker.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Saving here keeps the typed phone number and the marked points in the singleton even when
     * the screen is left without the next arrow, for example through the back arrow.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The labels pass through Html.fromHtml, so markup in those string resources is shown
        // formatted.
        View v = inflater.inflate(R.layout.my_vehicle, null);
        ((TextView) v.findViewById(R.id.fragment_title))
                .setText(R.string.my_vehicle_a_);
        ((TextView) v.findViewById(R.id.mutual_clash_points_label))
                .setText(Html.fromHtml(getActivity().getString(
                        R.string.please_mark_the_damaged_area_)));
        ((TextView) v.findViewById(R.id.full_name_label)).setText(Html
                .fromHtml(getActivity().getString(R.string.full_name_)));
        ((TextView) v.findViewById(R.id.address_label)).setText(Html
                .fromHtml(getActivity().getString(R.string.address_)));
        ((TextView) v.findViewById(R.id.telephone_label)).setText(Html
                .fromHtml(getActivity().getString(R.string.tel_number_)));
        ((TextView) v.findViewById(R.id.policy_date_label)).setText(Html
                .fromHtml(getActivity().getString(R.string.policy_date_)));
        fullNameView = (TextView) v.findViewById(R.id.full_name);
        policyDateView = (TextView) v
                .findViewById(R.id.policy_date_property);
        telephoneField = (EditText) v.findViewById(R.id.telephone);
        v.findViewById(R.id.back_arrow).setOnClickListener(this);
        v.findViewById(R.id.next_arrow).setOnClickListener(this);

        // getVehicleType() is dereferenced with no check, so a previous step must have stored the
        // vehicle type before this screen opens.
        vehicleType = ReportAccidentDataManager.getInstance().getVehicleType()
                .getType();

        // Exactly one of the four diagram layouts is shown for each known type, and crashPoints is
        // taken from the singleton getter for that same type.
        if (vehicleType == VehicleTypeEnum.CAR) {
            v.findViewById(R.id.car_view_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.other_vehicle_view_layout).setVisibility(
                    View.GONE);
            crashPoints = ReportAccidentDataManager.getInstance()
                    .getCarCrashPoints();
        } else if (vehicleType == VehicleTypeEnum.MOTOCYCLE) {
            v.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.motocycle_view_layout).setVisibility(
                    View.VISIBLE);
            v.findViewById(R.id.other_vehicle_view_layout).setVisibility(
                    View.GONE);
            crashPoints = ReportAccidentDataManager.getInstance()
                    .getMotorcycleCrashPoints();
        } else if (vehicleType == VehicleTypeEnum.VAN) {
            v.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.van_view_layout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.other_vehicle_view_layout).setVisibility(
                    View.GONE);
            crashPoints = ReportAccidentDataManager.getInstance()
                    .getVanCrashPoints();
        } else if (vehicleType == VehicleTypeEnum.OTHER) {
            v.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            v.findViewById(R.id.other_vehicle_view_layout).setVisibility(
                    View.VISIBLE);
            crashPoints = ReportAccidentDataManager.getInstance()
                    .getOtherCrashPoints();
        }
        // This must come after the branch above, because it iterates the crashPoints set chosen
        // there.
        populateVehicleData(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("My Vehicle screen");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle's view id is the key the point set uses, the same id populateVehicleData
        // looked up.
        crashPoints.setPointChecked(buttonView.getId(), isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                openPreviousScreen();
                break;
            case R.id.next_arrow:
                // Data is saved before validation, so getInsuredError sees the values currently on
                // screen.
                saveData();
                int error = ReportAccidentDataManager.getInstance()
                        .getInsuredError();
                // -1 means no error. Any other value is used as a string resource id for the
                // toast.
                if (error == -1) {
                    openNextScreen();
                } else {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
