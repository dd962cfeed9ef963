package bg.generali.android.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import bg.generali.android.data.ClaimStatusResponse;
import bg.generali.android.service.ClaimStatusApi;
import bg.generali.android.ui.callbacks.ClaimStatusView;

/**
 * Fetches the claim status for one reference, or all claim statuses, and passes the response to
 * the claim status view.
 */
public class ClaimStatusTask extends AsyncTask<Void, Void, ClaimStatusResponse> {

	private Context context;
	private ClaimStatusView listener;
	private int referenceId;
	ProgressDialog progressDialog;

	public ClaimStatusTask(Context context, ClaimStatusView listener, int referenceId) {
		this.context = context;
		this.listener = listener;
		this.referenceId = referenceId;
	}

	@Override
	protected ClaimStatusResponse doInBackground(Void... params) {
		ClaimStatusApi api = new ClaimStatusApi(context);
		
		ClaimStatusResponse resp;
		
		// -1 means no specific reference, so every claim status is fetched instead.
		if (referenceId != -1)
			resp = api.fetchClaimStatus(referenceId);
		else
			resp = api.fetchClaimStatuses();

		return resp;
	}

	@Override
	protected void onPostExecute(ClaimStatusResponse result) {
		super.onPostExecute(result);
		if(null != progressDialog && progressDialog.isShowing()) {
	    	 progressDialog.dismiss();
	     }
		// Called on the UI thread after the dialog is dismissed.
		listener.showClaimStatus(result);
	}
	
	@Override
	protected void onPreExecute() {
		 progressDialog = new ProgressDialog(context);
		 progressDialog.setCancelable(false);
	     progressDialog.show();
	     super.onPreExecute();
	}
}
