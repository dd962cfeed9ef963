/*
 * Hub screen of a five-step car accident report. It shows whether each step's data is complete,
 * opens a step's screen only when the step before it validates, and sends the finished report. The
 * entered data lives in the ReportAccidentDataManagerGO singleton; the step screens fill it, and
 * onStart reads it again whenever this screen comes back into view. Sending starts a chain of
 * background tasks whose results return to this fragment: the report, then any photo upload, then
 * a claim status lookup, after which the claims summary opens with the fetched statuses.
 * selectedStep remembers the last step opened and is sent to analytics when the fragment is
 * destroyed.
 */
package bg.generali.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bg.generali.android.R;
import bg.generali.android.data.ClaimImage;
import bg.generali.android.data.ClaimStatus;
import bg.generali.android.data.ClaimStatusResponse;
import bg.generali.android.data.CodeDescription;
import bg.generali.android.data.CodeLabel;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.tasks.ClaimStatusTask;
import bg.generali.android.tasks.ReportAccidentGoTask;
import bg.generali.android.tasks.UploadImagesTask;
import bg.generali.android.ui.callbacks.ClaimStatusView;
import bg.generali.android.ui.callbacks.ListItemCallback;
import bg.generali.android.ui.callbacks.SelectionCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

public class ReportAccidentFragment2 extends BaseFragment implements View.OnClickListener, ClaimStatusView, SelectionCallback, ListItemCallback {

    private ImageView vehicleDataStatus;
    private ImageView placeAndTimeStatus;
    private ImageView dataForIncidentStatus;
    private ImageView circumstancesStatus;
    private ImageView complementaryDataStatus;

    private ImageView vehicleDataArrow;
    private ImageView placeAndTimeArrow;
    private ImageView dataForIncidentArrow;
    private ImageView circumstancesArrow;
    private ImageView complementaryDataArrow;

    private TextView vehicleDataText;
    private TextView placeAndTimeText;
    private TextView dataForIncidentText;
    private TextView circumstancesText;
    private TextView complementaryDataText;

    /**
     * Replaced by showClaimStatus and read back by the claims screen through getClaimStatuses; it
     * stays an empty list until a status lookup succeeds.
     */
    private ArrayList<ClaimStatus> claimStatuses = new ArrayList<ClaimStatus>();
    /**
     * Index of the last step screen opened, from 0 to 4, or -1 when there is no step to report;
     * onClick sets it and onDestroy reads it.
     */
    private int selectedStep = -1;

    private void openSummaryScreen() {
        ClaimsFragment claimsFragment = new ClaimsFragment();
        claimsFragment.setClaims(this);
        host.showFragment(claimsFragment);
    }

    /**
     * getFirstValidationError gives a string resource id, or -1 when every step is valid; only
     * then is the report sent, and its answer arrives in onClaimReported.
     */
    private void submitReport() {
        int errorResource = ReportAccidentDataManagerGO.getInstance().getFirstValidationError();
        if (errorResource != -1) {
            Toast.makeText(getActivity(), errorResource, Toast.LENGTH_SHORT).show();
        } else {
            // Cleared before sending, so leaving the screen after a sent report logs no step.
            selectedStep = -1;
            ReportAccidentGoTask reportAccidentTask = new ReportAccidentGoTask(getActivity(), this);
            reportAccidentTask.execute();
        }
    }
    
	/**
	 * Paints one step row as complete (check icon, red arrow, red text) or incomplete (cross icon,
	 * gray arrow, gray text). All three views come from onCreateView, which has run by the time
	 * onStart calls this.
	 */
	private void updateStatusIcons(boolean valid, ImageView statusIcon, ImageView arrow, TextView statusText)
	{
		if(valid)
		{
			statusIcon.setImageResource(R.drawable.checkmark_icon);
			arrow.setImageResource(R.drawable.red_arrow);
			statusText.setTextColor(getResources().getColor(R.color.red_generali));
		}
		else
		{
			statusIcon.setImageResource(R.drawable.ex_icon);
			arrow.setImageResource(R.drawable.gray_arrow);
			statusText.setTextColor(getResources().getColor(R.color.gray_generali));
		}
	}

    /**
     * The step index goes in the "start_fragment" extra; indices 0 to 4 are the same ones used in
     * onClick and onDestroy.
     */
    private void openStep(int step) {
        Intent i = new Intent(getActivity(), ReportAccidentGoFragmentActivity.class);
        i.putExtra("start_fragment", step);
        startActivity(i);
    }

    @Override
	public void onStart() 
	{
		super.onStart();
		
        // Recomputed on every start, so changes made in a step screen show as soon as the user
        // returns. Rows map to checks as follows: place and time shows the policy check, vehicle
        // data the vehicle check, data for incident the injured check, circumstances the event
        // check, and complementary data the final step check.
        updateStatusIcons(ReportAccidentDataManagerGO.getInstance().isPolicyDataComplete(), placeAndTimeStatus, placeAndTimeArrow, placeAndTimeText);

        updateStatusIcons(ReportAccidentDataManagerGO.getInstance().isVehicleDataComplete(), vehicleDataStatus, vehicleDataArrow, vehicleDataText);    	
		
        updateStatusIcons(ReportAccidentDataManagerGO.getInstance().isInjuredDataComplete(), dataForIncidentStatus, dataForIncidentArrow, dataForIncidentText);

        updateStatusIcons(ReportAccidentDataManagerGO.getInstance().isEventDataComplete(), circumstancesStatus, circumstancesArrow, circumstancesText);        
		
		updateStatusIcons(ReportAccidentDataManagerGO.getInstance().isFinalStepComplete(), complementaryDataStatus, complementaryDataArrow, complementaryDataText);
		
	}
	
	// Logs the step of the report that was opened last
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The fragment can be destroyed after losing its activity; without this check, trackEvent
		// below would be called on null.
		if(getActivity() == null)
		{
			return;
		}
		
		if(selectedStep != -1)
		{
			// An index outside 0 to 4 would leave this label empty.
			String screen = "";
			// The names follow the indices passed to openStep. For example, selectedStep 3, set by
			// the circumstances row, logs "Circumstances of accident".
			switch(selectedStep)
			{
			case 0:
				screen = "Place and time";
				break;
			case 1:
				screen = "Vehicle data";
				break;
			case 2:
				screen = "My Vehicle";
				break;
			case 3:
				screen = "Circumstances of accident";
				break;
			case 4:
				screen = "Complementory data";
				break;
			}
			
			((BaseActivity)getActivity()).trackEvent("car accident", "last screen before leaving accident report", screen, null);
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.report_accident_go, null);

        // This fragment is the listener for the send button and all five rows; onClick tells them
        // apart by view id.
        rootView.findViewById(R.id.send_button).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.fragment_title)).setText(R.string.report_an_accident);

        rootView.findViewById(R.id.vehicle_data).setOnClickListener(this);
        rootView.findViewById(R.id.place_and_time).setOnClickListener(this);
        rootView.findViewById(R.id.circumstances_of_accident).setOnClickListener(this);
        rootView.findViewById(R.id.data_for_incident).setOnClickListener(this);
        rootView.findViewById(R.id.complementory_data).setOnClickListener(this);
        
        // Kept in fields because onStart repaints these views on every start, after onCreateView
        // has built them.
        vehicleDataStatus = (ImageView)rootView.findViewById(R.id.vehicle_data_status);
        placeAndTimeStatus = (ImageView)rootView.findViewById(R.id.place_and_time_status);
        dataForIncidentStatus = (ImageView)rootView.findViewById(R.id.data_for_incident_status);
        circumstancesStatus = (ImageView)rootView.findViewById(R.id.circumstances_of_accident_status);
        complementaryDataStatus = (ImageView)rootView.findViewById(R.id.complementory_data_status);
        
		vehicleDataArrow = (ImageView)rootView.findViewById(R.id.vehicle_data_arrow);
		placeAndTimeArrow = (ImageView)rootView.findViewById(R.id.place_and_time_arrow);
		dataForIncidentArrow = (ImageView)rootView.findViewById(R.id.data_for_incident_arrow);
		circumstancesArrow = (ImageView)rootView.findViewById(R.id.circumstances_of_accident_arrow);
		complementaryDataArrow = (ImageView)rootView.findViewById(R.id.complementory_data_arrow);

		vehicleDataText = (TextView)rootView.findViewById(R.id.vehicle_data_text);
		placeAndTimeText = (TextView)rootView.findViewById(R.id.place_and_time_text);
		dataForIncidentText = (TextView)rootView.findViewById(R.id.data_for_incident_text);
		circumstancesText = (TextView)rootView.findViewById(R.id.circumstances_of_accident_text);
		complementaryDataText = (TextView)rootView.findViewById(R.id.complementory_data_text);
        
        return rootView;
    }

    @Override
    public ArrayList<ClaimStatus> getClaimStatuses() {
        return claimStatuses;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Result of ReportAccidentGoTask. A non-empty error string means the report was rejected; it
     * is logged and shown, and the entered data is kept. On success the pictures for the returned
     * reference number decide the path. With none, the data is cleared and the status is fetched
     * at once. Otherwise the pictures are uploaded first and the clearing happens in
     * onImagesUploaded.
     */
    @Override
    public void onClaimReported(CodeDescription result) {
        // An empty description means success. getCode is the new claim's number: it selects the
        // pictures and is passed to the next task, so the status lookup can use it later.
        if (!result.getDescription().equals("")) {
            ((MainActivity) getActivity()).trackEvent("car accident", "car accident registered unsuccessful", result.getDescription(), null);
            DialogHelper.showErrorMessage(getActivity(), result.getDescription());
        } else {
            ArrayList<CodeLabel> pictures = ReportAccidentDataManagerGO.getInstance().getPhotoImages(result.getCode());
            if (pictures.size() == 0) {
                // Reset before the lookup starts, so the next report begins empty even if the
                // status fetch fails.
                ReportAccidentDataManagerGO.getInstance().reset();
                ClaimStatusTask claimStatusTask = new ClaimStatusTask(getActivity(), this, result.getCode());
                claimStatusTask.execute();
            } else {            	
                ((MainActivity) getActivity()).trackEvent("car accident", "go accident registered successfully", "", null);            	
                UploadImagesTask uploadImagesTask = new UploadImagesTask(getActivity(), pictures, this, result.getCode());
                uploadImagesTask.execute();
            }
        }
    }

    /**
     * Result of ClaimStatusTask. The statuses are stored before openSummaryScreen because the
     * claims screen reads them from this fragment. On error nothing is stored and the screen
     * stays.
     */
    @Override
    public void showClaimStatus(ClaimStatusResponse response) {
        if (response.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
        } else {
            claimStatuses = response.getStatuses();
            getActivity().onBackPressed();
            openSummaryScreen();
        }
    }
    
    /**
     * Counts results whose error is null or empty as successes and logs one analytics event per
     * image, success or failure. For example, 5 images with 2 errors give the toast "3 <from> 5
     * <successfully uploaded>" in the device language. claimId is the code that onClaimReported
     * gave UploadImagesTask. The data is reset and the status fetched even when some uploads
     * failed.
     */
    @Override
    public void onImagesUploaded(ArrayList<ClaimImage> result, int claimId) {    	
    	int successCount = 0;
    	for(ClaimImage item : result)
    	{
    		if(item.getError() == null || item.getError().length() == 0)
    		{    	     	
	    		successCount++;    
	    	    ((MainActivity) getActivity()).trackEvent("car accident", "upload of an image from car accident", "", null);  
    		}
    		else
    		{
    			((MainActivity) getActivity()).trackEvent("car accident", "upload of an image from car accident failed", "", null);   			
    		}
    	}

    	String msg = successCount+" "+getActivity().getString(R.string.from)+" "+result.size()+" "+getActivity().getString(R.string.successfully_uploaded_);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show(); 
        ReportAccidentDataManagerGO.getInstance().reset();
        ClaimStatusTask claimStatusTask = new ClaimStatusTask(getActivity(), this, claimId);
        claimStatusTask.execute();
    }
    
    @Override
    public void onResume() {
        // Sent on every resume, so coming back from a step screen counts as another view.
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Report an accident screen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Place and time (step 0) always opens. Each later row opens only when the check for the
        // step before it returns -1; otherwise a short toast asks the user to fill the earlier
        // steps first, and selectedStep keeps its old value.
        switch (v.getId()) {
            case R.id.vehicle_data:
                // Vehicle data (step 1) requires the policy check from place and time to pass.
                if (ReportAccidentDataManagerGO.getInstance().getPolicyValidationError() == -1) {
                    openStep(1);
                    selectedStep = 1;
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.place_and_time:
                openStep(0);
                selectedStep = 0;
                break;
            case R.id.circumstances_of_accident:
                // Circumstances (step 3) requires the injured check, which belongs to the data for
                // incident row.
                if (ReportAccidentDataManagerGO.getInstance().getInjuredValidationError() == -1) {
                    openStep(3);
                    selectedStep = 3;
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.data_for_incident:
                // Data for incident (step 2) requires the vehicle check.
                if (ReportAccidentDataManagerGO.getInstance().getVehicleValidationError() == -1) {
                    openStep(2);
                    selectedStep = 2;
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.complementory_data:
                // Complementary data (step 4) requires the event check, which belongs to the
                // circumstances row.
                if (ReportAccidentDataManagerGO.getInstance().getEventValidationError() == -1) {
                    openStep(4);
                    selectedStep = 4;
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.send_button:
                // Sending validates every step again through getFirstValidationError instead of
                // relying on the row icons.
                submitReport();
                break;
        }

    }
}
