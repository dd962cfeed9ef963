/*
 * Collects the policy, place, policy date, insurance type and event date for a property damage
 * report. These values live in the shared PropertyDamageDataManager singleton, so they outlive
 * this fragment. When the view is created, loadFromManager fills the fields from that singleton.
 * Choosing a policy first fetches the list with PropertyPoliciesTask, which calls back into
 * onDetail; later taps reuse the cached list. A picked policy is shown at once and copied into the
 * manager by applyPolicyToManager, which also runs again in onStop, and the next arrow proceeds
 * only once the manager reports that policy and date are set.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.PropertyPolicy;
import bg.generali.android.data.PropertyPolicyResponse;
import bg.generali.android.tasks.PropertyPoliciesTask;
import bg.generali.android.ui.callbacks.DetailCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PropertyPlaceAndTimeFragment extends BaseFragment
        implements OnClickListener, DetailCallback {
    private TextView eventDateView;
    private TextView insuranceTypeView;
    private TextView policyNumberView;
    /**
     * Null or empty until the first successful fetch; choosePolicy treats both cases as not loaded
     * yet and fetches again.
     */
    private ArrayList<PropertyPolicy> policies;
    /**
     * The policy currently shown; loadFromManager restores it from the manager, and each pick in
     * the policy dialog replaces it.
     */
    private PropertyPolicy selectedPolicy;
    private TextView policyDateView;
    private TextView placeDamageView;

    /**
     * Copies the selected policy's details into the manager and does nothing when no policy is
     * selected. It runs right after a pick and again in onStop. The second run finds the same
     * policy number in the manager, so it leaves the event type alone.
     */
    private void applyPolicyToManager() {
        PropertyDamageDataManager dataManager = PropertyDamageDataManager
                .getInstance();
        // a different policy invalidates the previously chosen event type
        if (selectedPolicy != null && dataManager.getEventType() != null) {
            // The comparison is by policy number, so picking the same policy again keeps the
            // chosen event type.
            if (!selectedPolicy.getPolicyData().getPolicyNumber().equals
                    (dataManager.getPolicy().getPolicyData().getPolicyNumber())) {
                dataManager.setEventType(null);

            }
        }

        if (selectedPolicy != null) {

            dataManager.setPolicy(selectedPolicy);
            dataManager.setInsuranceType(selectedPolicy.getPolicyData().getInsuranceType());
            dataManager.setPlace(selectedPolicy.getLocation().getAddress());
            // The policy date goes into the manager's policyDate field, and loadFromManager reads
            // that field back into policyDateView.
            dataManager.setPolicyDate(selectedPolicy.getPolicyData().getPolicyDate());
            // The holder name is first, middle and last name joined by single spaces, so A, B and
            // C give "A B C"; an empty middle name leaves two spaces in the middle.
            dataManager.setPolicyHolderName(selectedPolicy.getPolicyData
                    ().getPolicyHolder().getFirstName() + " " + selectedPolicy.getPolicyData
                    ().getPolicyHolder().getMiddleName() + " " + selectedPolicy.getPolicyData
                    ().getPolicyHolder().getLastName());
            // The holder's note field is what gets stored as the holder address.
            dataManager.setPolicyHolderAddress(selectedPolicy.getPolicyData().
                    getPolicyHolder().getNote());
            // The phone is copied only when it is non-null, non-empty and not the literal text
            // "null"; otherwise the phone already held by the manager is kept.
            if (selectedPolicy.getPolicyData().getPolicyHolder().getPhone() != null && !selectedPolicy.getPolicyData().getPolicyHolder().getPhone().equals("") && !selectedPolicy.getPolicyData().getPolicyHolder().getPhone().equals("null")) {
                dataManager.setPolicyHolderPhone(selectedPolicy.getPolicyData
                        ().getPolicyHolder().getPhone());
            }
        }


    }

    /**
     * Fills the views from the manager; place, policy date and insurance type keep their layout
     * text when the manager holds null for them. The event date is shown as two-digit day, month
     * and year separated by dots.
     */
    @SuppressLint("SimpleDateFormat")
    private void loadFromManager() {
        PropertyDamageDataManager dataManager = PropertyDamageDataManager
                .getInstance();
        if (dataManager.getPlace() != null) {
            placeDamageView.setText(dataManager.getPlace());
        }
        if (dataManager.getPolicyDate() != null) {
            policyDateView.setText(dataManager.getPolicyDate());
        }

        if (dataManager.getInsuranceType() != null) {
            insuranceTypeView.setText(dataManager.getInsuranceType().getLocalizedName());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        eventDateView.setText(sdf.format(dataManager.getEventDate().getTime()));
        // A stored policy also becomes selectedPolicy, so a later onStop applies it again instead
        // of skipping the apply step.
        if (dataManager.getPolicy() != null) {
            selectedPolicy = dataManager.getPolicy();
            policyNumberView.setText(selectedPolicy.getPolicyData().getPolicyNumber());
        }
    }

    /**
     * The first use starts a fetch, and its onDetail callback opens the picker, so the picker
     * appears either way once policies are available.
     */
    private void choosePolicy() {
        if (policies == null || policies.size() == 0) {
            new PropertyPoliciesTask(getActivity(), this).execute();
        } else {
            showPolicyPicker();
        }
    }

    /**
     * Opens a custom dialog whose DatePicker is preset to the stored event date, or to today when
     * none is stored.
     */
    private void showDatePicker() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(getActivity().getLayoutInflater().inflate(
                R.layout.date_picker_dialog, null));
        dialog.setTitle(R.string.select_date);
        final DatePicker datePicker = (DatePicker) dialog
                .findViewById(R.id.date_picker);
        Calendar calendar = PropertyDamageDataManager.getInstance()
                .getEventDate();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // DatePicker months are zero-based like Calendar.MONTH, so values pass between the two
        // without adjustment; the OK handler relies on the same match.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        ((Button) dialog.findViewById(R.id.ok_button))
                .setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    public void onClick(View v) {
                        Calendar eventDate = PropertyDamageDataManager.getInstance()
                                .getEventDate();
                        if (eventDate == null) {
                            eventDate = Calendar.getInstance();
                        }
                        // Only day, month and year are set, so the Calendar's other fields keep
                        // their previous values before it is stored in the manager.
                        eventDate.set(Calendar.DATE, datePicker.getDayOfMonth());
                        eventDate.set(Calendar.MONTH, datePicker.getMonth());
                        eventDate.set(Calendar.YEAR, datePicker.getYear());
                        PropertyDamageDataManager.getInstance().setEventDate(
                                eventDate);

                        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                        eventDateView.setText(sdf.format(eventDate.getTime()));

                        dialog.dismiss();

                    }
                });
        ((Button) dialog.findViewById(R.id.cancel_button))
                .setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }


    /**
     * Lists policies by policy number in list order, so the index clicked in the dialog maps
     * directly to the same entry in policies.
     */
    private void showPolicyPicker() {
        String[] items = new String[policies.size()];
        for (int i = 0; i < policies.size(); i++) {
            items[i] = policies.get(i).getPolicyData().getPolicyNumber();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_policy);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPolicy = policies.get(which);
                policyNumberView.setText(selectedPolicy.getPolicyData().getPolicyNumber());
                placeDamageView.setText(selectedPolicy.getLocation().getAddress());
                policyDateView.setText(selectedPolicy.getPolicyData().getPolicyDate());
                insuranceTypeView.setText(selectedPolicy.getPolicyData().getInsuranceType
                        ().getLocalizedName());

                applyPolicyToManager();
            }
        });
        builder.create().show();
    }
    /**
     * The check is delegated to the manager's isPolicyAndDateSet; when it fails, a short toast
     * asks the user to fill in the information and the screen stays.
     */
    private void goToNextScreen() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()) {
            openNextStep();
        } else {
            Toast.makeText(getActivity(),
                    R.string.populate_information_first_, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void openNextStep() {
        CauseOfDamageFragment fragment = new CauseOfDamageFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }
    /**
     * Applying again on stop keeps the manager in step with the shown policy however the user
     * leaves the screen.
     */
    @Override
    public void onStop() {
        applyPolicyToManager();
        super.onStop();

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.place_and_time_property, null);
        ((TextView) layout.findViewById(R.id.fragment_title))
                .setText(R.string.place_and_time);
        // find views

        eventDateView = (TextView) layout
                .findViewById(R.id.property_event_date_edit);

        policyDateView = (TextView) layout
                .findViewById(R.id.policy_date_property);

        placeDamageView = (TextView) layout
                .findViewById(R.id.place_damage_property);

        insuranceTypeView = (TextView) layout
                .findViewById(R.id.type_insurance);
        policyNumberView = (TextView) layout
                .findViewById(R.id.policy_number_text);

        layout.findViewById(R.id.policy_number_button)
                .setOnClickListener(this);
        eventDateView.setOnClickListener(this);
        layout.findViewById(R.id.back_arrow).setOnClickListener(this);
        layout.findViewById(R.id.next_arrow).setOnClickListener(this);

        // This must run after every view field above is assigned, because it writes into those
        // views directly.
        loadFromManager();
        return layout;
    }


    /**
     * Callback from PropertyPoliciesTask. A response that carries a message is shown as an error
     * and leaves policies unchanged, so the next tap fetches again while the list is still empty.
     */
    @Override
    public void onDetail(PropertyPolicyResponse response) {
        if (response.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
        } else {
            policies = response.getPropertyPolicies();
            showPolicyPicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity())
                .trackScreen("Place and time (property) screen");
    }

    /**
     * The event-date text view acts as a button that opens the date dialog, and the next arrow
     * runs the manager check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                break;
            case R.id.next_arrow:
                goToNextScreen();
                break;
            case R.id.property_event_date_edit:
                showDatePicker();
                break;
            case R.id.policy_number_button:
                choosePolicy();
                break;
            default:
                break;
        }
    }
}
