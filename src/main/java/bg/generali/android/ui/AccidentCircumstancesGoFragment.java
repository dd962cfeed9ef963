/*
 * Collects event circumstances into ReportAccidentDataManagerGO: how the event was registered, the
 * protocol number and date-time, event and damage descriptions, and, when the manager reports
 * motor damage, a vehicle type whose damaged points are marked on a grid of toggle buttons. The
 * registration list is fetched lazily by MotorDocumentTypeListTask, and onListLoaded filters it
 * before opening the choice dialog. loadData fills the views when the view is built, and saveData
 * writes them back on stop and before Next, where the manager's validation decides whether to move
 * on. The crashPoints field holds the point set the manager returns for the current vehicle type,
 * and toggle changes are written into it as they happen.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import bg.generali.android.R;
import bg.generali.android.data.BaseCrashPoints;
import bg.generali.android.data.CarCrashPoints;
import bg.generali.android.data.CrashPoinDetails;
import bg.generali.android.data.MotorDocumentType;
import bg.generali.android.data.MotorcycleCrashPoints;
import bg.generali.android.data.OtherCrashPoints;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.data.VanCrashPoints;
import bg.generali.android.data.VehicleType;
import bg.generali.android.data.VehicleTypeEnum;
import bg.generali.android.tasks.MotorDocumentTypeListTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Event circumstances screen that also lets damaged areas be marked per vehicle type. Form values
 * and the document date of the date dialog go to ReportAccidentDataManagerGO.
 */
public class AccidentCircumstancesGoFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ListCallback {

    /**
     * Set by loadData only on the motor-damaged path, the same path that keeps the vehicle choice
     * layout shown. The vehicle buttons change its id and type in place, so they need it to be
     * non-null.
     */
    private VehicleType vehicleType;
    /**
     * Point set of the current vehicle type, taken from the manager by updateVehicleViews.
     * onCheckedChanged writes into it, and saveData hands it back to the manager through the
     * setter that matches the type.
     */
    private BaseCrashPoints crashPoints;
    /**
     * Kept after onCreateView so loadData and updateVehicleViews can look up layouts and toggles
     * later.
     */
    private View rootView;
    private LinearLayout vehicleChoiceLayout;

    private Button carButton;
    private Button busButton;
    private Button motorcycleButton;
    private Button otherVehicleButton;

    private TextView protocolDateView;
    private EditText protocolNumberField;
    private EditText eventDescriptionField;
    private EditText damagedAreasField;
    private TextView eventRegisteredWith;

    /**
     * Empty means not fetched yet. Once loaded, it holds the filtered list from onListLoaded.
     */
    private ArrayList<MotorDocumentType> eventRegistrationList = new ArrayList<MotorDocumentType>();

    private MotorDocumentType eventRegistration;

    private void showEventRegistrationDialog() {
        // Same dialog pattern as the registration choice elsewhere: labels in list order, and the
        // selection is replaced only when nothing is chosen yet or a different id is tapped.
        String[] items = new String[eventRegistrationList.size()];

        for (int i = 0; i < eventRegistrationList.size(); i++) {
            items[i] = eventRegistrationList.get(i).getLocalizedName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.the_event_is_registered_with);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(eventRegistration==null||(eventRegistrationList.get(which).getId()!=eventRegistration.getId())){
                    eventRegistration = eventRegistrationList.get(which);
                    eventRegisteredWith.setText(eventRegistration.getLocalizedName());
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveData(){
    	ReportAccidentDataManagerGO m=ReportAccidentDataManagerGO.getInstance();
        m.setDocumentType(eventRegistration);
        m.setDescriptionEvent(eventDescriptionField.getText().toString().trim());
        m.setDescriptionDamages(damagedAreasField.getText().toString().trim());
        m.setDocumentNumber(protocolNumberField.getText().toString().trim());
        // The date is parsed back from the label, using the pattern the dialog and loadData write.
        // The label has no seconds, so the parsed time has seconds and milliseconds of zero. When
        // the label is empty or does not match, the ParseException is caught and the manager's
        // date is left as it was.
        Calendar calendar=Calendar.getInstance();
        try{
        	 SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy, HH:mm");
        	calendar.setTime(formatter.parse(protocolDateView.getText().toString()));
        	m.setDocumentDate(calendar);

        }catch (ParseException e){
        	e.printStackTrace();
        }

        // damaged car points
        if(vehicleType!=null){
            m.setVehicleType(vehicleType);
            if(vehicleType.getType()==VehicleTypeEnum.CAR){
                m.setCarCrashPoints((CarCrashPoints) crashPoints);
            }else if(vehicleType.getType()==VehicleTypeEnum.MOTOCYCLE){
                m.setMotorcycleCrashPoints((MotorcycleCrashPoints) crashPoints);
                crashPoints=m.getMotorcycleCrashPoints();
            }else if(vehicleType.getType()==VehicleTypeEnum.VAN){
                m.setVanCrashPoints((VanCrashPoints) crashPoints);
            }else if(vehicleType.getType()==VehicleTypeEnum.OTHER){
                m.setOtherCrashPoints((OtherCrashPoints) crashPoints);
            }
        }
    }

    /**
     * Registrations are fetched while the list is empty. The result arrives in onListLoaded with
     * listType 7, which filters it and opens the dialog.
     */
    private void chooseEventRegistration() {
        if (eventRegistrationList.size() == 0) {

            new MotorDocumentTypeListTask(getActivity(), this).execute();

        } else {
            showEventRegistrationDialog();
        }
    }

    @Override
    public void onStop() {
        saveData();
        super.onStop();
    }

    private void updateVehicleViews(ReportAccidentDataManagerGO m){
        // Exactly one of the four vehicle layouts is left visible, and crashPoints switches to the
        // manager's point set for that type. vehicleType must be non-null. A type that matches
        // none of the four branches leaves the layouts and crashPoints as they were.
        if(vehicleType.getType()==VehicleTypeEnum.CAR){
            rootView.findViewById(R.id.car_view_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.other_vehicle_view_layout).setVisibility(View.GONE);
            crashPoints=m.getCarCrashPoints();
        }else if(vehicleType.getType()==VehicleTypeEnum.MOTOCYCLE){
            rootView.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.motocycle_view_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.other_vehicle_view_layout).setVisibility(View.GONE);
            crashPoints=m.getMotorcycleCrashPoints();
        }else if(vehicleType.getType()==VehicleTypeEnum.VAN){
            rootView.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.van_view_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.other_vehicle_view_layout).setVisibility(View.GONE);
            crashPoints=m.getVanCrashPoints();
        }else if(vehicleType.getType()==VehicleTypeEnum.OTHER){
            rootView.findViewById(R.id.car_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.van_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.motocycle_view_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.other_vehicle_view_layout).setVisibility(View.VISIBLE);
            crashPoints=m.getOtherCrashPoints();

        }

        // Each point's id is a view id inside rootView. Checked state is applied before the
        // listener is attached, so on the first pass no callback writes back into crashPoints. On
        // later passes any change only writes the same value again.
        for (CrashPoinDetails  d : crashPoints.getPoints()) {
            ToggleButton t=((ToggleButton) rootView.findViewById(d.getId()));
            t.setChecked(d.isChecked());
            t.setOnCheckedChangeListener(this);
        }
    }

    @SuppressLint("SimpleDateFormat")
   	private void loadData(){
           // eventRegistration is copied even when it is null, while the label is set only for a
           // non-null type.
           ReportAccidentDataManagerGO m=ReportAccidentDataManagerGO.getInstance();
           eventRegistration =  m.getDocumentType();

           if(m.getDocumentType()!=null){
               eventRegisteredWith.setText(m.getDocumentType().getLocalizedName());
           }
           eventDescriptionField.setText(m.getDescriptionEvent());
           damagedAreasField.setText(m.getDescriptionDamages());
           protocolNumberField.setText(m.getDocumentNumber());
           if(m.getDocumentDate()!=null){
               // Two-digit year plus 24-hour time, the pattern saveData parses back.
               SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy, HH:mm");
               protocolDateView.setText(sdf.format(m.getDocumentDate().getTime()));
           }

           // Without motor damage, the damaged-points label and the vehicle choice row are hidden
           // and vehicleType stays unset. With it, the stored type decides which button is
           // highlighted and which grid is shown.
           if(m.isMotorDamaged()){
               vehicleType=m.getVehicleType();

               if(vehicleType.getType()==VehicleTypeEnum.CAR){
                   selectVehicleButton(carButton);
               }else if(vehicleType.getType()==VehicleTypeEnum.VAN){
                   selectVehicleButton(busButton);
               }else if(vehicleType.getType()==VehicleTypeEnum.MOTOCYCLE){
                   selectVehicleButton(motorcycleButton);
               }else if(vehicleType.getType()==VehicleTypeEnum.OTHER){
                   selectVehicleButton(otherVehicleButton);
               }

               updateVehicleViews(m);
           }else{
        	   rootView.findViewById(R.id.mutual_clash_points_label).setVisibility(View.GONE);
        	   vehicleChoiceLayout.setVisibility(View.GONE);
           }
    }

    private void openNextScreen() {
        CarComplementaryDataFragment2 f = new CarComplementaryDataFragment2();
        f.setHost(host);
        host.replaceFragment(f);
    }

    private void openPreviousScreen() {
        ReportAccidentOwnerDataFragment f = new ReportAccidentOwnerDataFragment();
        f.setHost(host);
        host.replaceFragment(f);
    }

    private void showDateTimePicker(){
        // Like the date-only dialog, but it also sets hour and minute. The date picker is capped
        // at now and starts at the stored date, or now when none is stored.
        final Dialog dialog = new Dialog(getActivity());


        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.date_and_time_picker_dialog, null));

        dialog.setTitle(R.string.select_date_and_time);
        final DatePicker datePicker =  (DatePicker)dialog.findViewById(R.id.date_picker);
        datePicker.setMaxDate(System.currentTimeMillis());
        Calendar calendar=ReportAccidentDataManagerGO.getInstance().getDocumentDate();
        if(calendar==null){
            calendar=Calendar.getInstance();
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker=(TimePicker)dialog.findViewById(R.id.time_picker);
        // The time-change listener is attached before the hour and minute are set, so the two
        // setter calls below already go through it.
        timePicker.setOnTimeChangedListener(createTimeChangedListener(timePicker,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),datePicker));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        Button okButton=(Button)dialog.findViewById(R.id.ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                Calendar calendar=ReportAccidentDataManagerGO.getInstance().getDocumentDate();
                if(calendar==null){
                    calendar=Calendar.getInstance();
                }
                // Only date, hour and minute are overwritten. Other fields keep their values from
                // the stored document date or the current time. Months count from 0 in both Calendar
                // and DatePicker.
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                ReportAccidentDataManagerGO.getInstance().setDocumentDate(calendar);
                SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yy, HH:mm");
                protocolDateView.setText(sdf.format(calendar.getTime()));
                dialog.dismiss();
            }
        });
        Button cancelButton=(Button)dialog.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        // All views used by loadData, including the four vehicle buttons, are looked up before it
        // runs at the end.
        rootView = inflater.inflate(R.layout.circumstances_of_accident_go, null);
        ((TextView) rootView.findViewById(R.id.fragment_title)).setText(R.string.circumstances_for_event);

        ((TextView)rootView.findViewById(R.id.mutual_clash_points_label)).setText(getString(R.string.please_mark_the_damaged_area));

        carButton=(Button)rootView.findViewById(R.id.vehicleCarChoice);
        carButton.setOnClickListener(this);
        busButton=(Button)rootView.findViewById(R.id.vehicleBusChoice);
        busButton.setOnClickListener(this);
        motorcycleButton=(Button)rootView.findViewById(R.id.vehicleMotorcycleChoice);
        motorcycleButton.setOnClickListener(this);
        otherVehicleButton=(Button)rootView.findViewById(R.id.vehicleOtherChoice);
        otherVehicleButton.setOnClickListener(this);


        vehicleChoiceLayout=(LinearLayout)rootView.findViewById(R.id.circumstancesVehicleChoiceLayout);

        rootView.findViewById(R.id.back_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.next_arrow).setOnClickListener(this);
        eventRegisteredWith=(TextView)rootView.findViewById(R.id.eventRegisteredWith);
        eventRegisteredWith.setOnClickListener(this);
        protocolNumberField=(EditText)rootView.findViewById(R.id.enterNumberProtocol);
        eventDescriptionField=(EditText)rootView .findViewById(R.id.description_of_event);
        damagedAreasField=(EditText)rootView.findViewById(R.id.description_of_damaged_areas);
        protocolDateView=(TextView)rootView.findViewById(R.id.enterDateProtocol);
        protocolDateView.setOnClickListener(this);

        loadData();

        return rootView;
    }

    /**
     * Clears the selected state on all four buttons first, so exactly one stays highlighted
     * afterwards.
     */
    public void selectVehicleButton(Button b){
        carButton.setSelected(false);
        busButton.setSelected(false);
        motorcycleButton.setSelected(false);
        otherVehicleButton.setSelected(false);
        b.setSelected(true);
    }

    @Override
    public void onListLoaded(ArrayList<?> list, int listType) {
        switch (listType) {

            // motor document types
            case 7:
                if (list != null) {
                    eventRegistrationList = (ArrayList<MotorDocumentType>) list;
                    // The loop walks backwards so each removal shifts only entries already
                    // checked. Example with ids [1, 4, 5, 6]: index 3 keeps 6, index 2 removes 5,
                    // index 1 removes 4 and index 0 keeps 1, which leaves [1, 6]. The filtered
                    // list is the one kept for later taps.
                    for(int i=eventRegistrationList.size()-1;i>=0;i--){
                        MotorDocumentType type=eventRegistrationList.get(i);
                        if(type.getId()==4||type.getId()==5){
                            eventRegistrationList.remove(type);
                        }
                    }
                    showEventRegistrationDialog();
                } else {
                    DialogHelper.showErrorResource(getActivity(),
                            R.string.unable_to_get_list_);
                }
                break;

            default:

                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        crashPoints.setPointChecked(buttonView.getId(), isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.eventRegisteredWith:
                chooseEventRegistration();
                break;
            case R.id.next_arrow:
                // Saving first lets validation see the current form. -1 means no error; any other
                // value is passed to Toast.makeText as a string resource id.
                saveData();
                int error= ReportAccidentDataManagerGO.getInstance().getEventValidationError();
                if(error==-1){
                    openNextScreen();
                }else{
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.back_arrow:
                openPreviousScreen();
                break;

            case R.id.enterDateProtocol:
                showDateTimePicker();
                break;

            // Each vehicle button rewrites the shared vehicleType, then swaps the visible grid and
            // point set, then highlights itself. The points marked for the previous type are kept
            // in that type's own set.
            case R.id.vehicleCarChoice:
                vehicleType.setId("2");
                vehicleType.setType(VehicleTypeEnum.CAR);
                updateVehicleViews(ReportAccidentDataManagerGO.getInstance());
                selectVehicleButton(carButton);
                break;
            case R.id.vehicleBusChoice:
                vehicleType.setId("9");
                vehicleType.setType(VehicleTypeEnum.VAN);
                updateVehicleViews(ReportAccidentDataManagerGO.getInstance());
                selectVehicleButton(busButton);
                break;
            case R.id.vehicleOtherChoice:
                vehicleType.setId("100");
                vehicleType.setType(VehicleTypeEnum.OTHER);
                updateVehicleViews(ReportAccidentDataManagerGO.getInstance());
                selectVehicleButton(otherVehicleButton);
                break;
            case R.id.vehicleMotorcycleChoice:
                vehicleType.setId("1");
                vehicleType.setType(VehicleTypeEnum.MOTOCYCLE);
                updateVehicleViews(ReportAccidentDataManagerGO.getInstance());
                selectVehicleButton(motorcycleButton);
                break;
            default:
                break;
        }
    }

}
