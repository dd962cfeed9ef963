/*
 * Screen in the property-damage flow that edits the cause description and four yes/no flags held
 * in the PropertyDamageDataManager singleton. Each checkbox writes its flag as soon as it changes,
 * while the description is written on stop and when Next is pressed. The fire and police sections
 * are shown or hidden according to the event type's code. Back opens CauseOfDamageFragment, and
 * Next opens InsuredPersonFragment only once a description has been stored. Either way the current
 * host is passed to the new screen.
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

public class DamageDetailsFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener {

    private EditText damageDescriptionEdit;
    private CheckBox fireDepartmentCheckBox;
    private CheckBox policeDepartmentCheckBox;
    private CheckBox thirdPartiesCheckBox;
    private CheckBox guiltyThirdCheckBox;

    private void saveDescription() {
        PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();
        // Stored trimmed, so a description made only of spaces is stored as empty text.
        dataManager.setCauseDescription(damageDescriptionEdit.getText().toString().trim());
    }

    private void loadFields() {
        PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();

        // Nothing is restored while the cause description in the data manager is null.
        if (dataManager.getCauseDescription() != null) {

            damageDescriptionEdit.setText(dataManager.getCauseDescription());
            // The listeners are attached before loadFields runs, so each setChecked that changes a
            // box goes through onCheckedChanged and writes the same value back to the manager.
            fireDepartmentCheckBox.setChecked(dataManager.isFirestationCalled());
            policeDepartmentCheckBox.setChecked(dataManager.isPoliceCalled());
            guiltyThirdCheckBox.setChecked(dataManager.isGuiltyThirdParties());
            thirdPartiesCheckBox.setChecked(dataManager.isDamageToThirdParties());
        }
    }

    private void validateAndProceed() {

        // Saves first so that hasCauseDescription checks the text currently on screen, not an
        // older value.
        saveDescription();

        if (PropertyDamageDataManager.getInstance().hasCauseDescription()) {
            openNextScreen();
        } else {
            // On failure the user stays on this screen.
            Toast.makeText(getActivity(), R.string.populate_information_first_, Toast.LENGTH_SHORT).show();
        }
    }

    private void openPreviousScreen() {
        CauseOfDamageFragment causeOfDamageFragment = new CauseOfDamageFragment();
        // The new fragment is not attached yet, so the host is passed on; onAttach then keeps it
        // instead of requiring the activity to be a FragmentNavigator.
        causeOfDamageFragment.setHost(host);
        host.showFragment(causeOfDamageFragment);
    }

    private void openNextScreen() {
        InsuredPersonFragment insuredPersonFragment = new InsuredPersonFragment();
        insuredPersonFragment.setHost(host);
        host.showFragment(insuredPersonFragment);
    }
    
    @Override
    public void onStop() {
        // Saves on every stop, so the typed text is kept when the user leaves by any route.
        saveDescription();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.details_of_damage, null);
        TextView title = (TextView)v.findViewById(R.id.fragment_title);
        title.setText(R.string.details_of_damage);

        damageDescriptionEdit = (EditText) v.findViewById(R.id.damages_description_edit_text);
        fireDepartmentCheckBox = (CheckBox) v.findViewById(R.id.informedFireDepartment);
        fireDepartmentCheckBox.setOnCheckedChangeListener(this);

        PropertyDamageDataManager.getInstance().getEventType().getLocalizedName();
        // An event type must already be set in the data manager, because getEventType() is
        // dereferenced without a null check.
        String eventType = PropertyDamageDataManager.getInstance().getEventType().getCode();

        policeDepartmentCheckBox = (CheckBox) v.findViewById(R.id.informed_police_station);
        policeDepartmentCheckBox.setOnCheckedChangeListener(this);

        thirdPartiesCheckBox = (CheckBox) v.findViewById(R.id.damages_third_parties);
        thirdPartiesCheckBox.setOnCheckedChangeListener(this);

        guiltyThirdCheckBox = (CheckBox) v.findViewById(R.id.guity_thi);
        guiltyThirdCheckBox.setOnCheckedChangeListener(this);

        v.findViewById(R.id.back_arrow).setOnClickListener(this);
        v.findViewById(R.id.next_arrow).setOnClickListener(this);

        // set visibility of layout for fire department and police department
        if (eventType != null) {
            // Matches by substring: the fire section is shown only when the code contains this
            // marker.
            if (eventType.contains("\u0410")) {
                v.findViewById(R.id.fire_department_layout).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.fire_department_layout).setVisibility(View.GONE);
            }
            // The police section is shown when the code contains any one of these six markers, so
            // a code can show both sections. When the code is null, both layouts keep their
            // visibility from the layout file.
            if (eventType.contains("\u04121")
                    || eventType.contains("\u04126")
                    || eventType.contains("\u04124")
                    || eventType.contains("\u04123")
                    || eventType.contains("\u04125")
                    || eventType.contains("\u0414")) {
                v.findViewById(R.id.police_department_layout).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.police_department_layout).setVisibility(View.GONE);
            }
        }

        // Runs after all listeners are attached, so restored checkbox states are echoed back
        // through onCheckedChanged.
        loadFields();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Cause and circumstances of damage screen");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        PropertyDamageDataManager dataManager = PropertyDamageDataManager.getInstance();

        // Identity comparison maps each box to its own flag; any other button is ignored.
        if (buttonView == fireDepartmentCheckBox) {
            dataManager.setFirestationCalled(isChecked);
        } else if (buttonView == policeDepartmentCheckBox) {
            dataManager.setPoliceCalled(isChecked);
        } else if (buttonView == guiltyThirdCheckBox) {
            dataManager.setGuiltyThirdParties(isChecked);
        } else if (buttonView == thirdPartiesCheckBox) {
            dataManager.setDamageToThirdParties(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_arrow:
                openPreviousScreen();
                break;
            case R.id.next_arrow:
                validateAndProceed();
                break;
            default:
                break;
        }
    }
}
