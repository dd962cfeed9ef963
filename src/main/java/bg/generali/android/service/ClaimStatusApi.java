/*
 * Fetches claim statuses for the stored user through the inherited GET helper. Each method returns
 * a ClaimStatusResponse that holds either a list of statuses or a message for the user. Both
 * methods take the same path. A null response means no connection. A non-200 status is an error
 * whose text comes from the body's Message field. A 200 body is parsed into ClaimStatus objects.
 * Exceptions while reading or parsing are caught and become a generic message, so those failures
 * reach callers as text rather than as an exception.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.ClaimStatus;
import bg.generali.android.data.ClaimStatusResponse;
import bg.generali.android.data.UserAuthentication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimStatusApi extends HttpRequestHelper {

	public ClaimStatusApi(Context context) {
		super(context);
	}

	public ClaimStatusResponse fetchClaimStatuses() {
        // A fresh response is built for each call, and each return path sets exactly one of its
        // parts: the message or the status list.
        final ClaimStatusResponse apiResponse = new ClaimStatusResponse();
        final HttpResponse response = httpGet(ApiEndpoints.claimsStatusUrl(), 
				UserAuthentication.getInstance(context).getUserId());
        if (response == null) {
            apiResponse.setMessage(context.getString(
					R.string.unable_to_get_claims_check_your_internet_connection_));
			return apiResponse;
        }

        try {
            // The body is read before the status check so that an error response can still supply
            // its JSON Message field.
            final String data = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine() == null
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String responseMessage = "";
                try {
					final JSONObject object = new JSONObject(data);
                    responseMessage = object.optString("Message");
                    // optString yields an empty string when Message is absent, and that empty
                    // string is swapped for the generic failure text.
                    if (responseMessage.length() == 0)
						responseMessage = context.getString(R.string.unable_to_get_claim_ceners_);
                } catch (JSONException jsonException) {
                    // a body that is not JSON leaves the message empty
                }
                apiResponse.setMessage(responseMessage);
            } else {
                ArrayList<ClaimStatus> claimStatuses = new ArrayList<>();
                // Each element is cast to JSONObject. A non-object element throws, the outer catch
                // sets the generic message, and setStatuses is never reached, so no partial list
                // is stored.
                final JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
					final JSONObject status = (JSONObject) array.get(i);
					claimStatuses.add(new ClaimStatus(status));
                }
                apiResponse.setStatuses(claimStatuses);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.setMessage(context.getString(R.string.unable_to_get_claim_ceners_));
        }
		return apiResponse;
    }

	public ClaimStatusResponse fetchClaimStatus(int id) {
		final ClaimStatusResponse apiResponse = new ClaimStatusResponse();
        // The id becomes the Id query parameter; for example, id 7 gives the claim status URL
        // followed by ?Id=7.
        final HttpResponse response = httpGet(ApiEndpoints.claimStatusUrl() + "?Id=" + id,
				UserAuthentication.getInstance(context).getUserId());
        if (response == null) {
            apiResponse.setMessage(context.getString(
					R.string.unable_to_get_claims_check_your_internet_connection_));
			return apiResponse;
        }

        try {
            final String data = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine() == null
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String responseMessage = "";
                try {
					final JSONObject object = new JSONObject(data);
                    responseMessage = object.optString("Message");
                    if (responseMessage.length() == 0)
						responseMessage = context.getString(R.string.unable_to_get_claim_ceners_);
                } catch (JSONException jsonException) {
                    // a body that is not JSON leaves the message empty
                }
                apiResponse.setMessage(responseMessage);
            } else {
                ArrayList<ClaimStatus> claimStatuses = new ArrayList<>();
                // This endpoint answers with a single object, which is wrapped in a one-element
                // list, the same shape that fetchClaimStatuses produces.
                final JSONObject status = new JSONObject(data);
                claimStatuses.add(new ClaimStatus(status));
                apiResponse.setStatuses(claimStatuses);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse.setMessage(context.getString(R.string.unable_to_get_claim_ceners_));
        }
		return apiResponse;
    }
}
