/*
 * Talks to the property-claim endpoints using the stored auth token. createPropertyClaim posts the
 * manager's JSON. It returns a CodeDescription that holds either the Id the server assigned, as
 * the code, or a description to show. getPropertyEventTypes loads the event types for an insurance
 * type as a list, or null on any failure.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.CodeDescription;
import bg.generali.android.data.PropertyDamageDataManager;
import bg.generali.android.data.PropertyEventType;
import bg.generali.android.data.UserAuthentication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyClaimService extends HttpRequestHelper {

	public PropertyClaimService(Context context) {
		super(context);
	}

	/**
	 * CreatePropertyClaim
	 */
	public CodeDescription createPropertyClaim(PropertyDamageDataManager manager, Context context) {
		// The context parameter shadows the inherited field, so the token lookup and the fallback
		// text below use the caller's context.
		JSONObject jo = manager.toJson();
		CodeDescription codeDescription = new CodeDescription();

		HttpResponse response = httpPost(ApiEndpoints.createPropertyClaimUrl(), jo,
				UserAuthentication.getInstance(context).getAuthToken());
		if (response != null) {
			try {
				String responseBody = EntityUtils.toString(response.getEntity());
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status of 201 or below counts as accepted, which includes 200 and 201.
				// Higher codes skip parsing and get the fallback description.
				if (statusCode <= 201) {
					JSONObject jResp = new JSONObject(responseBody);
					JSONObject jStatus = jResp.optJSONObject("Status");
					// A missing Status, or a Type of 0 or less, means success. optInt defaults to
					// 0, so a Status with no Type also succeeds. For example, {"Id":57} gives code
					// 57, and a missing Id gives 0.
					if (jStatus == null || jStatus.optInt("Type") <= 0) {
						codeDescription.setCode(jResp.optInt("Id"));
						return codeDescription;
					} else {
						// The first message's Description is shown. A missing or empty Messages
						// array throws and ends in the fallback.
						codeDescription.setDescription(jStatus.getJSONArray("Messages").getJSONObject(0).optString("Description"));
						return codeDescription;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached with no response, with a status above 201, or after any exception.
		codeDescription.setDescription(context.getString(R.string.unable_to_create_property_claim));
		return codeDescription;
	}

	public ArrayList<PropertyEventType> getPropertyEventTypes(int insuranceType) {
		// For example, insuranceType 3 requests propertyEventTypesUrl() followed by
		// "?InsuranceType=3".
		HttpResponse response = httpGet(ApiEndpoints.propertyEventTypesUrl() + "?InsuranceType=" + insuranceType,
				UserAuthentication.getInstance(context).getAuthToken());
		if (response == null) {
			return null;
		}

		ArrayList<PropertyEventType> eventTypes = null;
		try {
			String responseBody = EntityUtils.toString(response.getEntity());
			// The raw body is printed to standard output before it is parsed.
			System.out.println("GET EVENT TYPES: " + responseBody);
			JSONArray jArray = new JSONArray(responseBody);
			eventTypes = new ArrayList<PropertyEventType>();
			for (int i = 0; i < jArray.length(); i++) {
				eventTypes.add(new PropertyEventType((JSONObject) jArray.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reset so that a partly built list is never returned. null covers both a missing
			// response and bad data.
			eventTypes = null;
		}

		return eventTypes;
	}
}
