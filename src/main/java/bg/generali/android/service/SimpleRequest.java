/*
 * Posts an image upload request with the stored auth token and maps the reply to a String. The
 * result is "" on success, the first server Description, the raw body when it has no Status
 * object, or a localized fallback text.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.ImageUploadRequest;
import bg.generali.android.data.UserAuthentication;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleRequest extends HttpRequestHelper{
	
	public SimpleRequest(Context context) {
		super(context);
		}
	
	public String submit(ImageUploadRequest request) {
		HttpResponse response = httpPost(ApiEndpoints.uploadImageUrl(),
				request.toJson(),
				UserAuthentication.getInstance(context).getAuthToken());

		if (response != null) {
			try {
				String responseBody = EntityUtils.toString(response.getEntity());
				// An empty body counts as success.
				if (responseBody.equals("")) {
					return "";
				} else {
					JSONObject jErrors = (JSONObject) new JSONObject(responseBody).opt("Status");
					if (jErrors == null) {
						// With no Status object, the body text is returned unchanged.
						return responseBody;
					} else {
						int statusType = jErrors.optInt("Type", -1);
						if (statusType == 0) {
							return "";
						} else if (statusType == 1) {
							JSONArray jMessages = jErrors.getJSONArray("Messages");
							return jMessages.getJSONObject(0).optString("Description");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return context.getString(R.string.unsuccessful_transaction_);
			}
		} else {
			return context.getString(R.string.network_communication_problem_);
		}
		// Reached when Status.Type is neither 0 nor 1. For example, a missing Type gives -1 and
		// ends here.
		return context.getString(R.string.unsuccessful_transaction_);
	}			
}
