/*
 * Screen in the accident-report flow that edits the damaged-property description held in the
 * ReportAccidentDataManagerGO singleton. The text is loaded when the view is created and saved on
 * stop and when Next is pressed. Next runs the data manager's validation: a result of -1 moves on
 * to ReportAccidentOwnerDataFragment, and any other result is shown as a toast. Back opens
 * DamagedSummaryFragment, and both routes pass the current host on.
 */
package bg.generali.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.ReportAccidentDataManagerGO;

public class DamagedPartyDataFragment extends BaseFragment implements OnClickListener {
    private EditText damageDescriptionEdit;

    @SuppressLint("SimpleDateFormat")
    private void loadDescription() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();        
        damageDescriptionEdit.setText(dataManager.getDamagedPropertyDescription());
    }
    
    private void openNextScreen() {
        ReportAccidentOwnerDataFragment ownerData =
                new ReportAccidentOwnerDataFragment();
        ownerData.setHost(host);
        host.showFragment(ownerData);
    }

    private void saveDescription() {
        ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();     
        // Stored without trimming, exactly as typed.
        dataManager.setDamagedPropertyDescription(damageDescriptionEdit.getText().toString());
    }
    private void openPreviousScreen() {
        DamagedSummaryFragment summary =
                new DamagedSummaryFragment();
        summary.setHost(host);
        host.showFragment(summary);
    }
    @Override
    public void onStop() {
        // Saving on each stop keeps the text when the user leaves the screen by any route.
        saveDescription();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.data_for_accident2_go, null);
        TextView fragment_title = (TextView) v.findViewById(R.id.fragment_title);
        fragment_title.setText(R.string.data_for_damaged);
        damageDescriptionEdit = (EditText) v.findViewById(R.id.description_of_damage);
        v.findViewById(R.id.back_arrow).setOnClickListener(this);
        v.findViewById(R.id.next_arrow).setOnClickListener(this);
        
        loadDescription();
        
        return v;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_arrow:
               openPreviousScreen();
                break;
            case R.id.next_arrow:
                // Saves first so the validation below sees the text currently on screen.
                saveDescription();

                ReportAccidentDataManagerGO dataManager = ReportAccidentDataManagerGO.getInstance();
                int validationError = dataManager.getEventTypeValidationError();
                
                // -1 means no error; any other value is passed to Toast.makeText as a string
                // resource id.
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
