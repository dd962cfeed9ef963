/*
 * Hub screen of a six-step property damage report, backed by the PropertyDamageDataManager
 * singleton. Each row opens its step screen only when every earlier step passes its check, so the
 * steps must be filled in order. onStart repaints the rows from the same checks whenever the
 * screen comes back into view. Sending validates everything, then runs the report, an optional
 * photo upload and a claim status lookup as background tasks that call back into this fragment,
 * ending on the claims summary. selectedStep holds the last step opened and is sent to analytics
 * when the fragment is destroyed.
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
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.tasks.PropertyDamageTask;
import bg.generali.android.tasks.ClaimStatusTask;
import bg.generali.android.tasks.UploadImagesTask;
import bg.generali.android.ui.callbacks.ClaimStatusView;
import bg.generali.android.ui.callbacks.ListItemCallback;
import bg.generali.android.ui.callbacks.SelectionCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

public class ReportDamageFragment extends BaseFragment implements View.OnClickListener, ClaimStatusView, SelectionCallback, ListItemCallback {

    private ImageView placeAndTimeStatus;
    private ImageView causeOfDamageStatus;
    private ImageView detailsOfDamageStatus;
    private ImageView insuredPersonStatus;
    private ImageView photoDocumentationStatus;
    private ImageView complementaryDataStatus;

    private ImageView basicDataArrow;
    private ImageView causeOfDamageArrow;
    private ImageView detailsOfDamageArrow;
    private ImageView insuredPersonArrow;
    private ImageView photoDocumentationArrow;
    private ImageView complementaryDataArrow;
    
    private TextView placeAndTimeText;
    private TextView causeOfDamageText;
    private TextView detailsOfDamageText;
    private TextView insuredPersonText;
    private TextView photoDocumentationText;
    private TextView complementaryDataText;

    /**
     * Set only by showClaimStatus; until a lookup succeeds it is null, and getClaimStatuses
     * returns null.
     */
    private ArrayList<ClaimStatus> claimStatuses;
    /**
     * Index of the last step opened, from 0 to 5, or -1 when there is nothing to log; the open
     * methods set it only when their gate passes.
     */
    private int selectedStep = -1;

    /**
     * Step 5 requires all five earlier checks: policy and date set, event type present, cause
     * description present, details error equal to -1, and photos present. For example, with
     * everything filled but no photos, the toast appears and selectedStep is unchanged.
     */
    private void openComplementaryData() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()
        		&& PropertyDamageDataManager.getInstance().hasEventType()
        		&& PropertyDamageDataManager.getInstance().hasCauseDescription()
        		&& PropertyDamageDataManager.getInstance().getDetailsError()== -1
        		&& PropertyDamageDataManager.getInstance().hasPhotos()) {
            openStep(5);
            selectedStep = 5;
        } else {
            Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step 4 needs the same checks as step 5 except photos, which only the step 5 gate requires.
     */
    private void openPhotoDocumentation() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()
        		&& PropertyDamageDataManager.getInstance().hasEventType()
        		&& PropertyDamageDataManager.getInstance().hasCauseDescription()
        		&& PropertyDamageDataManager.getInstance().getDetailsError()== -1) {
            openStep(4);
            selectedStep = 4;
        } else {
            Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Paints one row as complete (check icon, red arrow, red text) or incomplete (cross icon, gray
	 * arrow, gray text). The views must already have been found in onCreateView.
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
     * Step 3 needs policy and date, an event type and a cause description; the details check is
     * not required yet.
     */
    private void openInsuredPerson() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()
        		&& PropertyDamageDataManager.getInstance().hasEventType()
        		&& PropertyDamageDataManager.getInstance().hasCauseDescription()) {
            openStep(3);
            selectedStep = 3;
        } else {
            Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step 2 needs policy and date plus an event type.
     */
    private void openDetailsOfDamage() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()
        		&& PropertyDamageDataManager.getInstance().hasEventType()) {
            openStep(2);
            selectedStep = 2;
        } else {
            Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step 1 needs only policy and date to be set.
     */
    private void openCauseOfDamage() {
        if (PropertyDamageDataManager.getInstance().isPolicyAndDateSet()) {
            openStep(1);
            selectedStep = 1;
        } else {
            Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getFirstValidationError gives a string resource id, or -1 when all steps are valid; the
     * answer to the sent report arrives in onClaimReported.
     */
    private void submitReport() {
        int errorResource = PropertyDamageDataManager.getInstance().getFirstValidationError();
        if (errorResource != -1) {
            Toast.makeText(getActivity(), errorResource, Toast.LENGTH_SHORT).show();
        } else {
            // Cleared so that leaving the screen after a sent report logs no step.
            selectedStep = -1;
            PropertyDamageTask propertyDamageTask = new PropertyDamageTask(getActivity(), this);
            propertyDamageTask.execute();
        }
    }

    private void openSummaryScreen() {
        ClaimsFragment claimsFragment = new ClaimsFragment();
        claimsFragment.setClaims(this);
        host.showFragment(claimsFragment);
    }

    /**
     * The step index goes in the "start_fragment" extra; indices 0 to 5 match the cases in onDestroy.
     */
    private void openStep(int step) {
        Intent i = new Intent(getActivity(), ReportDamageFragmentActivity.class);
        i.putExtra("start_fragment", step);
        startActivity(i);
    }

    @Override
	public void onStart() 
	{
		super.onStart();
		
		// Each row uses the check that the next step's gate adds. For example, the details of
		// damage row uses hasCauseDescription, the check that openInsuredPerson adds. The photo
		// row uses hasPhotos, which only step 5 needs. The last row uses isBankDetailsValid, which
		// no open method here checks.
		updateStatusIcons(PropertyDamageDataManager.getInstance().isPolicyAndDateSet(), placeAndTimeStatus, basicDataArrow, placeAndTimeText);
				
		updateStatusIcons(PropertyDamageDataManager.getInstance().hasEventType(), causeOfDamageStatus, causeOfDamageArrow, causeOfDamageText);
		
		updateStatusIcons(PropertyDamageDataManager.getInstance().hasCauseDescription(), detailsOfDamageStatus, detailsOfDamageArrow, detailsOfDamageText);

		updateStatusIcons(PropertyDamageDataManager.getInstance().getDetailsError() == -1, insuredPersonStatus, insuredPersonArrow, insuredPersonText);

		updateStatusIcons(PropertyDamageDataManager.getInstance().hasPhotos(), photoDocumentationStatus, photoDocumentationArrow, photoDocumentationText);

		updateStatusIcons(PropertyDamageDataManager.getInstance().isBankDetailsValid(), complementaryDataStatus, complementaryDataArrow, complementaryDataText);
	}
	
	// Logs the step of the report that was opened last
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Once the activity is gone there is nothing to log through; without this return,
		// trackEvent would be called on null.
		if(getActivity() == null)
		{
			return;
		}
		
		if(selectedStep != -1)
		{
			String screen = "";
			// For example, selectedStep 4, set by the photo row, logs "Photo documentation"; an
			// index outside 0 to 5 would log an empty label.
			switch(selectedStep)
			{
			case 0:
				screen = "Place and time";
				break;
			case 1:
				screen = "Cause of the damage";
				break;
			case 2:
				screen = "Cause and circumstances of the damage";
				break;
			case 3:
				screen = "Insured person";
				break;
			case 4:
				screen = "Photo documentation";
				break;
			case 5:
				screen = "Complementory data";
				break;
			}
			
			((BaseActivity)getActivity()).trackEvent("property accident", "last screen before leaving accident report", screen, null);
		}
	}	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.report_damage, null);
        ((TextView)rootView.findViewById(R.id.fragment_title)).setText(R.string.report_damage);

        // The send button and all six rows share this fragment as their listener; onClick
        // dispatches on view id.
        rootView.findViewById(R.id.send_button).setOnClickListener(this);

        rootView.findViewById(R.id.place_and_time_damage).setOnClickListener(this);
        rootView.findViewById(R.id.cause_of_damage).setOnClickListener(this);
        rootView.findViewById(R.id.details_of_damage).setOnClickListener(this);
        rootView.findViewById(R.id.insured_person).setOnClickListener(this);
        rootView.findViewById(R.id.photo_documentation).setOnClickListener(this);
        rootView.findViewById(R.id.complementory_data_property).setOnClickListener(this);
        
        // Kept in fields because onStart repaints them on every start after onCreateView.
        placeAndTimeStatus = (ImageView)rootView.findViewById(R.id.place_and_time_status);
        causeOfDamageStatus = (ImageView)rootView.findViewById(R.id.cause_of_damage_status);
        detailsOfDamageStatus = (ImageView)rootView.findViewById(R.id.details_of_damage_status);
        insuredPersonStatus = (ImageView)rootView.findViewById(R.id.insured_person_status);
        photoDocumentationStatus = (ImageView)rootView.findViewById(R.id.photo_documentation_status);
        complementaryDataStatus = (ImageView)rootView.findViewById(R.id.complementory_data_property_status);
        
		basicDataArrow = (ImageView)rootView.findViewById(R.id.basic_data_arrow);
		causeOfDamageArrow = (ImageView)rootView.findViewById(R.id.cause_of_damage_arrow);
		detailsOfDamageArrow = (ImageView)rootView.findViewById(R.id.details_of_damage_arrow);
		insuredPersonArrow = (ImageView)rootView.findViewById(R.id.insured_person_arrow);
		photoDocumentationArrow = (ImageView)rootView.findViewById(R.id.photo_documentation_arrow);
		complementaryDataArrow = (ImageView)rootView.findViewById(R.id.complementory_data_property_arrow);

		placeAndTimeText = (TextView)rootView.findViewById(R.id.place_and_time_status_text);
		causeOfDamageText = (TextView)rootView.findViewById(R.id.cause_of_damage_status_text);
		detailsOfDamageText = (TextView)rootView.findViewById(R.id.details_of_damage_status_text);
		insuredPersonText = (TextView)rootView.findViewById(R.id.insured_person_status_text);
		photoDocumentationText = (TextView)rootView.findViewById(R.id.photo_documentation_status_text);
		complementaryDataText = (TextView)rootView.findViewById(R.id.complementory_data_property_status_text);
        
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
     * Result of PropertyDamageTask. A non-empty error string means rejection; it is logged and
     * shown, and the entered data is kept. On success with no photos, the data is cleared and the
     * status is fetched at once. Otherwise the photos are uploaded and the clearing waits for
     * onImagesUploaded.
     */
    @Override
    public void onClaimReported(CodeDescription result) {
        // An empty description means success. Success is logged before the photo check, so it is
        // recorded whether or not an upload follows. getCode is the new claim's number: it selects
        // the photos and travels on to the status lookup.
        if (!result.getDescription().equals("")) {
            ((MainActivity) getActivity()).trackEvent("property accident", "property accident registered unsuccessful", result.getDescription(), null);
            DialogHelper.showErrorMessage(getActivity(), result.getDescription());
        } else {
	        ((MainActivity) getActivity()).trackEvent("property accident", "property accident registered successfully", "", null);
	            	
            ArrayList<CodeLabel> pictures = PropertyDamageDataManager.getInstance().getPhotos(result.getCode());
            if (pictures.size() == 0) {
                // Cleared before the lookup, so the next report starts empty even if the status
                // fetch fails.
                PropertyDamageDataManager.getInstance().clear();
                ClaimStatusTask claimStatusTask = new ClaimStatusTask(getActivity(), this, result.getCode());
                claimStatusTask.execute();
            } else {
                UploadImagesTask uploadImagesTask = new UploadImagesTask(getActivity(), pictures, this, result.getCode());
                uploadImagesTask.execute();
            }
        }
    }

    /**
     * Result of ClaimStatusTask. The statuses are stored before openSummaryScreen because the
     * claims screen reads them through getClaimStatuses.
     */
    @Override
    public void showClaimStatus(ClaimStatusResponse response) {
        // On an error message, the message is shown and no statuses are stored, so claimStatuses
        // keeps its previous value.
        if (response.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
        } else {
            claimStatuses = response.getStatuses();
            getActivity().onBackPressed();
            openSummaryScreen();
        }
    }
    
    /**
     * claimId is the claim id handed to UploadImagesTask. A null or empty
     * failure reason counts as success, e.g. 4 photos with one failure gives "3 <from> 4
     * <successfully uploaded>". The data is cleared even when some uploads failed.
     */
    @Override
    public void onImagesUploaded(ArrayList<ClaimImage> result, int claimId) {
    	int successCount = 0;
    	for(ClaimImage item : result)
    	{
    		// Each image sends its own analytics event, one action for success and another for
    		// failure.
    		if(item.getError() == null || item.getError().length() == 0)
    		{    	     	
	    		successCount++;        	
	    	    ((MainActivity) getActivity()).trackEvent("property accident", "upload of an image from property damage", "", null);   
    		}
    		else
    		{
    			((MainActivity) getActivity()).trackEvent("property accident", "upload of an image from property damage failed", "", null);   			
    		}
    	}

    	String msg = successCount+" "+getActivity().getString(R.string.from)+" "+result.size()+" "+getActivity().getString(R.string.successfully_uploaded_);        
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        PropertyDamageDataManager.getInstance().clear();

        // claimId comes back from UploadImagesTask, so the status fetched is that of the claim the
        // photos were uploaded to.
        ClaimStatusTask claimStatusTask = new ClaimStatusTask(getActivity(), this, claimId);
        claimStatusTask.execute();
    }
    
    @Override
    public void onResume() {
        // Sent on every resume, including each return from a step screen.
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Report damage screen");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // Rows after the first go through open methods that enforce the step order; place and time
        // (step 0) opens with no check.
        switch (v.getId()) {
            case R.id.cause_of_damage:
                openCauseOfDamage();
                break;
            case R.id.complementory_data_property:
                openComplementaryData();
                break;
            case R.id.details_of_damage:
                openDetailsOfDamage();
                break;
            case R.id.insured_person:
                openInsuredPerson();
                break;
            case R.id.photo_documentation:
                openPhotoDocumentation();
                break;
            case R.id.place_and_time_damage:
                openStep(0);
                selectedStep = 0;
                break;
            case R.id.send_button:
                // Sending validates every step again through getFirstValidationError, whatever the
                // row icons show.
                submitReport();
                break;
        }
    }
}
