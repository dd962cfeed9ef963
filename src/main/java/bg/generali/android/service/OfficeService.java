/*
 * Loads office-type lists from the server and wraps the outcome in an OfficeResponse that carries
 * either the offices or a message to show. Both methods send a GET with the stored auth token and
 * follow the same path. With no response, the result holds a connection message. With HTTP 200,
 * the top-level JSON array is parsed into Office objects. With any other status, the result holds
 * the server's Message field or a fallback text. Read and parse failures become a generic data
 * error message.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.Office;
import bg.generali.android.data.OfficeResponse;
import bg.generali.android.data.UserAuthentication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeService extends HttpRequestHelper {

	public OfficeService(Context context) {
		super(context);
	}

	public OfficeResponse getClaimCenters() {
		HttpResponse response = httpGet(ApiEndpoints.claimsCentersUrl(),
				UserAuthentication.getInstance(context).getAuthToken());

		OfficeResponse officeResponse = new OfficeResponse();
		if (response == null) {
			officeResponse.setMessage(context.getString(R.string.unable_to_get_claim_centers_check_your_internet_connection));
		} else {
			// Computed once and reused by every failure path that runs after a response has
			// arrived.
			String dataError = context.getString(R.string.unable_to_get_claim_ceners_);
			try {
				// The body is read before the status is checked, so both the success branch and
				// the error branch can parse it.
				String jsonString = EntityUtils.toString(response.getEntity());
				// A missing status line is handled like a non-200 status and goes to the error
				// branch.
				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						ArrayList<Office> offices = new ArrayList<Office>();
						JSONArray jArray = new JSONArray(jsonString);

						for (int i = 0; i < jArray.length(); i++) {
							// Each element must be a JSON object. Any other element throws, the
							// catch sets the data error, and setOffices is never called, so a
							// partial list is never returned.
							offices.add(new Office((JSONObject) jArray.get(i)));
						}
						officeResponse.setOffices(offices);
					} catch (Exception e) {
						e.printStackTrace();
						officeResponse.setMessage(dataError);
					}
				} else {
					String message = "";
					// A non-JSON error body returns at once with the generic text.
					try {
						JSONObject jo = new JSONObject(jsonString);
						message = jo.optString("Message");
					} catch (JSONException e) {
						officeResponse.setMessage(dataError);
						return officeResponse;
					}

					// optString returns "" when Message is absent, so an error body such as {}
					// still ends with the fallback text.
					if (message.length() == 0) {
						message = context.getString(R.string.unable_to_get_claim_ceners_);
					}

					officeResponse.setMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				officeResponse.setMessage(dataError);
			}
		}

		return officeResponse;
	}

	// true requests the review claim centers instead of the offices
	public OfficeResponse getOffices(boolean reviewClaimCenters) {
		HttpResponse response = null;
		// Only the endpoint depends on the flag. Parsing and error handling match getClaimCenters,
		// apart from the message resources used.
		if(reviewClaimCenters) {
			response = httpGet(ApiEndpoints.reviewClaimsCentersUrl(), UserAuthentication.getInstance(context).getAuthToken());	
		} else {
			response = httpGet(ApiEndpoints.officesUrl(), UserAuthentication.getInstance(context).getAuthToken());	
		}
		OfficeResponse officeResponse = new OfficeResponse();
		if (response == null) {
			officeResponse.setMessage(context.getString(R.string.unable_toget_offices_check_your_internet_connection_));
		} else {
			String dataError = context.getString(R.string.unable_to_get_offices);
			try {
				String jsonString = EntityUtils.toString(response.getEntity());
				// A non-200 status is not a parse failure. It goes to the Message lookup below.
				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						ArrayList<Office> offices = new ArrayList<Office>();
						JSONArray jArray = new JSONArray(jsonString);

						for (int i = 0; i < jArray.length(); i++) {
							// A non-object element aborts the whole list, and only the data error
							// message is set.
							offices.add(new Office((JSONObject) jArray.get(i)));
						}
						officeResponse.setOffices(offices);
					} catch (Exception e) {
						e.printStackTrace();
						officeResponse.setMessage(dataError);
					}
				} else {
					String message = "";
					try {
						JSONObject jo = new JSONObject(jsonString);
						message = jo.optString("Message");
					} catch (JSONException e) {
						// Returning here skips the empty-message fallback, since dataError is
						// already set.
						officeResponse.setMessage(dataError);
						return officeResponse;
					}

					if (message.length() == 0) {
						message = context.getString(R.string.unable_to_get_offices);
					}

					officeResponse.setMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				officeResponse.setMessage(dataError);
			}
		}

		return officeResponse;
	}
}
