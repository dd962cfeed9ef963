/*
 * Collects the circumstances step of an accident report: the event type, how the event was
 * registered, the protocol number and date, the driver's names and personal number, a foreigner
 * flag with its ID, and descriptions of the damage and the event. The two choice lists are fetched
 * lazily by background tasks that report back through onListLoaded and are then shown in
 * single-choice dialogs. The selections and the loaded lists survive recreation through the
 * instance-state bundle. Form values live in the ReportAccidentDataManager singleton: loadData
 * copies them into the views when the view is built, and saveData copies them back on stop and
 * before Next. The protocol date bypasses saveData and is written to the manager by the date
 * dialog itself.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.CascoEventType;
import bg.generali.android.data.MotorDocumentType;
import bg.generali.android.data.PinType;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.tasks.CascoEventTypesTask;
import bg.generali.android.tasks.MotorDocumentTypeListTask;
import bg.generali.android.ui.callbacks.ListCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AccidentCircumstancesFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ListCallback {

    private TextView eventRegistrationView;

    /**
     * Lists behind the two choice dialogs, in the order their labels are shown. An empty list
     * means not fetched yet, which makes the next tap start a fetch. onListLoaded replaces each
     * list whole, and onCreate can restore both from the bundle.
     */
    private ArrayList<CascoEventType> accidentTypeList = new ArrayList<CascoEventType>();
    private ArrayList<MotorDocumentType> eventRegistrationList = new ArrayList<MotorDocumentType>();

    /**
     * Null until the user picks an entry, loadData finds one in the manager, or onCreate restores
     * one. saveData passes it to the manager even when it is null.
     */
    private CascoEventType accidentType;

    private TextView accidentTypeView;

    /**
     * Same lifecycle as accidentType, for the registration choice.
     */
    private MotorDocumentType eventRegistration;

    private EditText protocolNumberField;
    private TextView protocolDateView;

    private EditText driverFirstNameField;
    private EditText driverMiddleNameField;

    private EditText driverLastNameField;

    private EditText driverPinField;

    /**
     * While checked, the foreigner ID replaces the driver PIN as the holder's personal number (see
     * saveData), and the ID row is enabled and shown.
     */
    private CheckBox foreignerCheckBox;

    private EditText foreignerIdField;

    private EditText damageDescriptionField;

    private EditText eventDescriptionField;
    /**
     * Toggled between VISIBLE and GONE, so the hidden foreigner ID row takes no space in the
     * layout.
     */
    private View foreignerIdLayout;

    private void showAccidentTypeDialog() {
        // The labels are built in list order, so the dialog's which index maps straight back to
        // accidentTypeList.get(which).
        String[] items = new String[accidentTypeList.size()];

        for (int i = 0; i < accidentTypeList.size(); i++) {
            items[i] = accidentTypeList.get(i).getLocalizedName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.type_of_the_insurance_event);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is replaced only when nothing is chosen yet or a different id is
                // tapped. Tapping the current entry leaves both the object and the label
                // unchanged.
                if(accidentType==null||(accidentTypeList.get(which).getId()!=accidentType.getId())){
                    accidentType = accidentTypeList.get(which);
                    accidentTypeView.setText(accidentType.getLocalizedName());
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Mirrors showAccidentTypeDialog for the registration list, writing the pick to
     * eventRegistration and its label.
     */
    private void showEventRegistrationDialog() {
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
                    eventRegistrationView.setText(eventRegistration.getLocalizedName());
                }
            }

        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Nothing is stored until OK is pressed, and Cancel only dismisses. The picker starts at the
     * stored document date, or today when none is stored, and setMaxDate blocks any date after
     * now.
     */
    private void showDatePicker(){
        final Dialog dialog = new Dialog(getActivity());

         
        dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog, null));
        
        dialog.setTitle(R.string.select_date);
        final DatePicker datePicker =  (DatePicker)dialog.findViewById(R.id.date_picker);
        
        Calendar calendar=ReportAccidentDataManager.getInstance().getDocumentDate();
        if(calendar==null){
        	calendar=Calendar.getInstance();
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setMaxDate(System.currentTimeMillis());
        Button okButton=(Button)dialog.findViewById(R.id.ok_button);
        
		okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
			@Override
            public void onClick(View v) {
                // The calendar is fetched again when OK is pressed. Only day, month and year are
                // set on it, so its other fields keep whatever values they already had: the stored
                // ones, or the current time for a new Calendar.
                Calendar calendar=ReportAccidentDataManager.getInstance().getDocumentDate();
                if(calendar==null){
                	calendar=Calendar.getInstance();
                }
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                ReportAccidentDataManager.getInstance().setDocumentDate(calendar);
                // Same two-digit day and month plus four-digit year pattern that loadData uses, so
                // the label looks the same after a reload.
                SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");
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

    /**
     * The types are fetched at most once per filled list. While the list is empty, each tap starts
     * CascoEventTypesTask, and its result arrives in onListLoaded with listType 8, which opens the
     * dialog. An empty result leaves the list empty, so the next tap fetches again.
     */
    private void chooseAccidentType() {
        if (accidentTypeList.size() == 0) {

            new CascoEventTypesTask(getActivity(), this).execute();

        } else {
            showAccidentTypeDialog();
        }
    }

    /**
     * Same lazy pattern as chooseAccidentType. The result arrives in onListLoaded with listType 7.
     */
    private void chooseEventRegistration() {
        if (eventRegistrationList.size() == 0) {

            new MotorDocumentTypeListTask(getActivity(), this).execute();

        } else {
            showEventRegistrationDialog();
        }
    }

    private void openNextScreen() {
        // The current host is handed on, so the next fragment can replace itself in the same
        // container.
        CarComplementaryDataFragment f = new CarComplementaryDataFragment();
        f.setHost(host);
        host.replaceFragment(f);
    }

    private void openPreviousScreen() {
        MyVehicleFragment f = new MyVehicleFragment();
        f.setHost(host);
        host.replaceFragment(f);
    }

    /**
     * Every text value is trimmed before it is stored. The driver's full name joins the three
     * trimmed parts with single spaces, so an empty middle name gives a double space: "A", "" and
     * "B" become "A  B".
     */
    private void saveData(){
        // save data
        ReportAccidentDataManager m=ReportAccidentDataManager.getInstance();
        m.setEventType(accidentType);
        m.setDocumentType(eventRegistration);
        m.setDocumentNumber(protocolNumberField.getText().toString().trim());

        // The foreigner number is stored whatever the checkbox state. Unchecking the box clears
        // the field (see onCheckedChanged), so an empty string is saved in that case.
        m.setForeigner(foreignerCheckBox.isChecked());
        m.setForeignerNumber(foreignerIdField.getText().toString().trim());
        m.setDriverName(driverFirstNameField.getText().toString().trim()
                + " " + driverMiddleNameField.getText().toString().trim() + " "
                + driverLastNameField.getText().toString().trim());

        // The checkbox decides which field becomes the holder's PIN and witness info. When
        // checked, the foreigner ID is used with PinType.PNF. Otherwise the driver PIN is used
        // with PinType.EGN.
        if (foreignerCheckBox.isChecked()) {
            m.getHolder().setPinType(PinType.PNF);
            m.setWitnessInfo(foreignerIdField.getText().toString().trim());
            m.getHolder().setPin(
                    foreignerIdField.getText().toString().trim());
        } else {
            m.setWitnessInfo(driverPinField.getText().toString().trim());
            m.getHolder().setPinType(PinType.EGN);
            m.getHolder().setPin(
                    driverPinField.getText().toString().trim());
        }

        m.setDamageDescription(damageDescriptionField
                .getText().toString().trim());
        m.setDescriptionEvent(eventDescriptionField.getText().toString().trim());

        // The name parts are also stored on the holder one by one. loadData reads them back from
        // the holder, not from the joined driver name.
        m.getHolder().setFirstName(driverFirstNameField.getText().toString().trim());
        m.getHolder().setMiddleName(driverMiddleNameField.getText().toString().trim());
        m.getHolder().setLastName(driverLastNameField.getText().toString().trim());
    }

    /**
     * Saving here keeps typed values in the manager when the fragment is replaced or leaves the
     * screen, so loadData can rebuild the form later.
     */
    @Override
    public void onStop() {
        saveData();
        super.onStop();
    }
    
    @SuppressLint("SimpleDateFormat")
	private void loadData(){
        ReportAccidentDataManager m=ReportAccidentDataManager.getInstance();
        if(m.getEventType()!=null){
            accidentType=m.getEventType();
            accidentTypeView.setText(accidentType.getLocalizedName());
        }

        if(m.getDocumentType()!=null){
            eventRegistration=m.getDocumentType();
            eventRegistrationView.setText(eventRegistration.getLocalizedName());
        }
        protocolNumberField.setText(m.getDocumentNumber());
        if(m.getDocumentDate()!=null){
            SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");
            protocolDateView.setText(sdf.format(m.getDocumentDate().getTime()));
        }
        driverFirstNameField.setText(m.getHolder().getFirstName());
        driverMiddleNameField.setText(m.getHolder().getMiddleName());
        driverLastNameField.setText(m.getHolder().getLastName());
        driverPinField.setText(m.getWitnessInfo());
        // The checked-change listener is already attached at this point, so a change here also
        // runs onCheckedChanged. The next two lines set the enabled state and the visibility
        // directly as well, which covers the case where the box keeps its state and no callback
        // fires.
        foreignerCheckBox.setChecked(m.getForeigner());
        foreignerIdField.setText(m.getForeignerNumber());
        foreignerIdField.setEnabled(m.getForeigner());
        setForeignerIdVisible(m.getForeigner());
        damageDescriptionField.setText(m.getDamageDescription());
        eventDescriptionField.setText(m.getDescriptionEvent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        // Every view reference is looked up before loadData runs at the end, because loadData
        // writes into all of them.
        View view = inflater.inflate(R.layout.circumstances_of_accident, null);
        ((TextView) view.findViewById(R.id.fragment_title))
                .setText(R.string.circumstances_of_the_accident);
        ((TextView) view.findViewById(R.id.header_label_text)).setText(Html.fromHtml(getActivity().getString(
                R.string.my_vehicle_and_were_involved_)));
        accidentTypeView = (TextView) view
                .findViewById(R.id.accident_type);

        driverFirstNameField = (EditText) view
                .findViewById(R.id.driver_first_name);
        driverLastNameField = (EditText) view
                .findViewById(R.id.driver_last_name);
        driverMiddleNameField = (EditText) view
                .findViewById(R.id.driver_middle_name);
        driverPinField = (EditText) view
                .findViewById(R.id.driver_pin_number);
        damageDescriptionField = (EditText) view
                .findViewById(R.id.description_of_damage);
        eventDescriptionField = (EditText) view
                .findViewById(R.id.description_of_event);
        eventRegistrationView = (TextView) view
                .findViewById(R.id.event_registration);

        protocolNumberField = (EditText) view
                .findViewById(R.id.number_of_protocol);
        protocolDateView = (TextView) view
                .findViewById(R.id.date_of_protocol);
        foreignerCheckBox = (CheckBox) view
                .findViewById(R.id.foreigner);
        // Attached before loadData, so the setChecked call there reaches onCheckedChanged.
        foreignerCheckBox.setOnCheckedChangeListener(this);

        foreignerIdField = (EditText) view
                .findViewById(R.id.foreigner_id);
        // Disabled by default. Only loadData or a checkbox change can enable it.
        foreignerIdField.setEnabled(false);

        foreignerIdLayout=view.findViewById(R.id.foreigner_id_layout);

        protocolDateView.setOnClickListener(this);

        view.findViewById(R.id.back_arrow).setOnClickListener(this);
        view.findViewById(R.id.next_arrow).setOnClickListener(this);
        view.findViewById(R.id.accident_type_button)
                .setOnClickListener(this);
        view.findViewById(R.id.event_registration_button)
                .setOnClickListener(this);

        loadData();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState. Without saved state, the
        // lists stay empty and the selections stay null.
        if (savedInstanceState != null) {
            accidentType = savedInstanceState.getParcelable("selectedAccidentType");
            accidentTypeList = savedInstanceState.getParcelableArrayList("accidentTypeList");
            eventRegistration=savedInstanceState.getParcelable("selectedEventRegistration") ;
            eventRegistrationList=savedInstanceState.getParcelableArrayList("eventRegistrationList");
        }
    }

    @Override
    public void onListLoaded(ArrayList<?> list, int listType) {
        switch (listType) {

            // casco event types
            case 8:

                if (list != null) {
                    accidentTypeList = (ArrayList<CascoEventType>) list;
                    showAccidentTypeDialog();
                } else {
                    DialogHelper.showErrorResource(getActivity(),
                            R.string.unable_to_get_list_);
                }

                break;
            // motor document types
            case 7:
                if (list != null) {
                    eventRegistrationList = (ArrayList<MotorDocumentType>) list;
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
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read back in onCreate. The lists are saved so that a
        // recreated fragment does not fetch them again.
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedAccidentType",accidentType);
        outState.putParcelableArrayList("accidentTypeList",accidentTypeList);
        outState.putParcelable("selectedEventRegistration", eventRegistration);
        outState.putParcelableArrayList("eventRegistrationList", eventRegistrationList);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the foreigner checkbox is wired to this listener. Unchecking it also clears the ID,
        // so a value left in the hidden field is not saved.
        if (buttonView == foreignerCheckBox) {
            foreignerIdField.setEnabled(isChecked);
            if (!isChecked) {
                foreignerIdField.setText("");
            }

            setForeignerIdVisible(isChecked);
        }
    }

    private void setForeignerIdVisible(boolean visible){
        foreignerIdLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.date_of_protocol:
                showDatePicker();
                break;
            case R.id.accident_type_button:
                chooseAccidentType();
                break;
            case R.id.next_arrow:
                // Saving first lets the manager's validation see the current form. getEventError
                // returns -1 when nothing is wrong; any other value is passed to Toast.makeText as
                // a string resource id.
                saveData();
                int error=ReportAccidentDataManager.getInstance().getEventError();
                if(error==-1){
                    openNextScreen();
                }else{
                    Toast.makeText(getActivity(),error,Toast.LENGTH_SHORT).show();
                }
                break;
            // Back does not save here. onStop saves when the fragment is replaced.
            case R.id.back_arrow:
                openPreviousScreen();
                break;
            case R.id.event_registration_button:
                chooseEventRegistration();
                break;
            default:
                break;
        }
    }

}
