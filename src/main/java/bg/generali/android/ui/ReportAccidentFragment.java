/*
 * Shows the five sections of an accident report, each with a status icon, an arrow and a text
 * colour. These are refreshed on every onStart from the shared ReportAccidentDataManager
 * singleton. A section opens in ReportAccidentFragmentActivity only when the check for the section
 * before it passes. Send validates everything before starting ReportAccidentTask. The reply, in
 * onClaimReported, either shows an error or leads, through UploadImagesTask and onImagesUploaded
 * when there are images, to a data reset and a ClaimStatusTask. showClaimStatus stores the
 * returned statuses and opens a ClaimsFragment that reads them back through getClaimStatuses.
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
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.tasks.ClaimStatusTask;
import bg.generali.android.tasks.ReportAccidentTask;
import bg.generali.android.tasks.UploadImagesTask;
import bg.generali.android.ui.callbacks.ClaimStatusView;
import bg.generali.android.ui.callbacks.ListItemCallback;
import bg.generali.android.ui.callbacks.SelectionCallback;
import bg.generali.android.ui.util.DialogHelper;

import java.util.ArrayList;

public class ReportAccidentFragment extends BaseFragment implements View.OnClickListener,ClaimStatusView,SelectionCallback,ListItemCallback{
	private  ImageView vehicleDataStatus;
	private  ImageView placeAndTimeStatus;
	private  ImageView circumstancesStatus;
	private  ImageView myVehicleStatus;
	private  ImageView complementoryStatus;
	private  ImageView circumstancesArrow;
	private  ImageView placeAndTimeArrow;
	private  ImageView vehicleDataArrow;
	private  ImageView complementoryArrow;
	private  ImageView myVehicleArrow;
	private  TextView placeAndTimeText;
	private  TextView circumstancesText;
	private  TextView vehicleDataText;
	private  TextView complementoryText;
	private  TextView myVehicleText;
	
	/**
	 * Empty until showClaimStatus replaces it with the statuses from the server.
	 */
	private  ArrayList<ClaimStatus> claimStatuses=new ArrayList<ClaimStatus>();
	/**
	 * -1 means no step has been opened since the last send. Values 0 to 4 match those passed to
	 * openStep and the names tracked in onDestroy().
	 */
	private  int lastStep=-1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.report_accident, null);
		view.findViewById(R.id.send_button).setOnClickListener(this);
		TextView title=(TextView) view.findViewById(R.id.fragment_title);
		title.setText(R.string.report_an_accident);
		view.findViewById(R.id.vehicle_data).setOnClickListener(this);
		view.findViewById(R.id.place_and_time).setOnClickListener(this);
		view.findViewById(R.id.circumstances_of_accident).setOnClickListener(this);
		view.findViewById(R.id.my_vehicle).setOnClickListener(this);
		view.findViewById(R.id.complementory_data).setOnClickListener(this);
		vehicleDataStatus=(ImageView) view.findViewById(R.id.vehicle_data_status);
		placeAndTimeStatus=(ImageView) view.findViewById(R.id.place_and_time_status);
		circumstancesStatus=(ImageView) view.findViewById(R.id.circumstances_of_accident_status);
		myVehicleStatus=(ImageView) view.findViewById(R.id.my_vehicle_status);
		complementoryStatus=(ImageView) view.findViewById(R.id.complementory_data_status);
		vehicleDataArrow=(ImageView) view.findViewById(R.id.vehicle_data_arrow);
		placeAndTimeArrow=(ImageView) view.findViewById(R.id.place_and_time_arrow);
		circumstancesArrow=(ImageView) view.findViewById(R.id.circumstances_of_accident_arrow);
		myVehicleArrow=(ImageView) view.findViewById(R.id.my_vehicle_arrow);
		complementoryArrow=(ImageView) view.findViewById(R.id.complementory_data_arrow);
		vehicleDataText=(TextView)view.findViewById(R.id.vehicle_data_text);
		placeAndTimeText=(TextView)view.findViewById(R.id.place_and_time_text);
		circumstancesText=(TextView)view.findViewById(R.id.circumstances_of_accident_text);
		myVehicleText=(TextView)view.findViewById(R.id.my_vehicle_text);
		complementoryText=(TextView)view.findViewById(R.id.complementory_data_text);
		return view;
	}
@Override
public ArrayList<ClaimStatus> getClaimStatuses() {
	// Returns the live list field, which showSummary's ClaimsFragment reads through this fragment.
	return claimStatuses;
}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void showSummary(){
		ClaimsFragment fragment=new ClaimsFragment();
		// The new fragment gets this fragment itself as the source of claim statuses.
		fragment.setClaims(this);
		host.showFragment(fragment);
	}
	
	private void sendReport(){
		// validateAll gives -1 when everything is valid, otherwise a string resource id that is
		// shown in the toast.
		int res=ReportAccidentDataManager.getInstance().validateAll();
		if(res==-1){
			// Cleared so that onDestroy() tracks no step once the report has been sent.
			lastStep=-1;
			new ReportAccidentTask(getActivity(), this).execute();
		}else{
			Toast.makeText(getActivity(), res , Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * A complete step gets a checkmark, a red arrow and red text; an incomplete one gets the ex
	 * icon, a gray arrow and gray text.
	 */
	private void setStepStatus(boolean complete,ImageView status,ImageView arrow,TextView text) {
		if(complete){
			status.setImageResource(R.drawable.checkmark_icon);
			arrow.setImageResource(R.drawable.red_arrow);
			text.setTextColor(getResources().getColor(R.color.red_generali));
		}else{
			status.setImageResource(R.drawable.ex_icon);
			arrow.setImageResource(R.drawable.gray_arrow);
			text.setTextColor(getResources().getColor(R.color.gray_generali));
		}
	}
	private void openStep(int step){
		Intent intent=new Intent(getActivity(),ReportAccidentFragmentActivity.class);
		// The step number, 0 to 4, tells ReportAccidentFragmentActivity which section to open.
		intent.putExtra("start_fragment", step);
		startActivity(intent);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so returning from a step's activity shows the updated
		// completeness of all five sections.
		setStepStatus(ReportAccidentDataManager.getInstance().hasMandatoryFields(), placeAndTimeStatus, placeAndTimeArrow, placeAndTimeText);
		setStepStatus(ReportAccidentDataManager.getInstance().isVehicleDataComplete(), vehicleDataStatus, vehicleDataArrow, vehicleDataText);
		setStepStatus(ReportAccidentDataManager.getInstance().isInsuredComplete(), myVehicleStatus, myVehicleArrow, myVehicleText);
		setStepStatus(ReportAccidentDataManager.getInstance().isEventComplete(), circumstancesStatus, circumstancesArrow, circumstancesText);
		setStepStatus(ReportAccidentDataManager.getInstance().isReviewComplete(), complementoryStatus, complementoryArrow, complementoryText);
	}
	/**
	 * Tracks the step screen that was opened last.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// trackEvent needs the hosting activity; with none attached nothing is tracked.
		if(getActivity()==null){
			return;
		}
		if (lastStep!=-1) {
			// which stays empty if lastStep is outside 0 to 4.
			String which="";
		switch (lastStep) {
		case 0:
			which="Place and time";
			break;
		case 1:
			which="Vehicle data";
			break;
		case 2:
			which="My Vehicle";
			break;
		case 3:
			which="Circumstances of accident";
			break;
		case 4:
			which="Complementory data";
			break;
		}

		((BaseActivity)getActivity()).trackEvent("car accident", "last screen before leaving accident report", which, null);
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// Only a step that actually opens reaches the final assignment; send, a blocked step and
		// unknown views return early and leave lastStep as it was.
		int step=-1;
		switch (v.getId()) {
		case R.id.send_button:
			sendReport();
			return;
		case R.id.place_and_time:
			step=0;
			openStep(step);
			break;
		case R.id.vehicle_data:
			// Each section after the first is gated on the previous one's check returning -1:
			// vehicle data on the policy check, my vehicle on validateVehicle, circumstances on
			// the insured check, complementary data on the event check. Place and time is never
			// gated.
			if(ReportAccidentDataManager.getInstance().getPolicyError()==-1){
				step=1;
				openStep(step);
			}else{
				Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.my_vehicle:
			if(ReportAccidentDataManager.getInstance().validateVehicle()==-1){
				step=2;
				openStep(step);
			}else{
				Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.circumstances_of_accident:
			if(ReportAccidentDataManager.getInstance().getInsuredError()==-1){
				step=3;
				openStep(step);
			}else{
				Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.complementory_data:
			if(ReportAccidentDataManager.getInstance().getEventError()==-1){
				step=4;
				openStep(step);
			}else{
				Toast.makeText(getActivity(), R.string.populate_previous_steps_first, Toast.LENGTH_SHORT).show();
				return;
			}
			break;

		default:
			return;
		}
		lastStep=step;
	}
	@Override
	public void onClaimReported(CodeDescription codeDescription) {
		// A non-empty description means the report failed. An empty one means success, and the
		// code is then used as the claim id for the image uploads and the status lookup.
		if(!codeDescription.getDescription().equals("")){
			((MainActivity)getActivity()).trackEvent("car accident", "car accident registered unsuccessful", codeDescription.getDescription(), null);
			DialogHelper.showErrorMessage(getActivity(), codeDescription.getDescription());
		}else{
			ArrayList<CodeLabel> imageUploads=ReportAccidentDataManager.getInstance().getImageUploads(codeDescription.getCode());
			// With no images, the data is reset and the claim status is fetched at once. With
			// images, the reset and the status lookup wait until onImagesUploaded reports the
			// upload results.
			if(imageUploads.size() == 0){
				ReportAccidentDataManager.getInstance().reset();
				new ClaimStatusTask(getActivity(), this, codeDescription.getCode()).execute();
			}else{
				((MainActivity)getActivity()).trackEvent("car accident", "car accident registered successfully", "", null);
				new UploadImagesTask(getActivity(), imageUploads, this, codeDescription.getCode()).execute();
			}

		}
	
	}
	@Override
	public void showClaimStatus(ClaimStatusResponse claimStatusResponse) {
		if(claimStatusResponse.hasMessage()){
			DialogHelper.showErrorMessage(getActivity(), claimStatusResponse.getMessage());
		}else{
			// The statuses are stored before showSummary, because the ClaimsFragment reads them
			// back through getClaimStatuses.
			claimStatuses=claimStatusResponse.getStatuses();
			getActivity().onBackPressed();
			showSummary();
		}
	}
	@Override
	public void onImagesUploaded(ArrayList<ClaimImage> images, int claimId) {
		// A null or empty error counts as a success. Example: three images, one with an error
		// text, gives success 2 and a toast reading 2, the from text, 3, then the uploaded text.
		int success=0;
		for (ClaimImage claimImage : images) {
            if(claimImage.getError() == null || claimImage.getError().length() == 0) {
            	 ((MainActivity)getActivity()).trackEvent("car accident", "upload of an image from car accident", "", null);
            	success++;
            }
            else {
         	   ((MainActivity)getActivity()).trackEvent("car accident", "upload of an image from car accident failed", "", null);

            }
		}
		String message=success+" "+getActivity().getString(R.string.from)+" "+images.size()+" "+getActivity().getString(R.string.successfully_uploaded_);
		Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
		// The reset comes only after the upload results are in, then the claim status is fetched
		// for the same claim id.
		ReportAccidentDataManager.getInstance().reset();
		new ClaimStatusTask(getActivity(), this, claimId).execute();
	}
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).trackScreen("Report an accident screen");
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing of this fragment is added to the saved state, so lastStep and claimStatuses
		// start fresh when it is recreated.
		super.onSaveInstanceState(outState);
	}
	
	

}
