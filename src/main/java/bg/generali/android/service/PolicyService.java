/*
 * Fetches policy data from the server and returns response objects that hold either parsed
 * policies or a message to show. There is one single-policy lookup by upn and three list lookups
 * on different endpoints. Each sends a GET with the stored auth token and follows the same
 * sequence. No response gives a connection message. HTTP 200 parses the body into policy objects.
 * Any other status uses the server's Message field, or a fallback text when that field is empty.
 * Read and parse failures give a generic policies message.
 */
package bg.generali.android.service;

import android.content.Context;
import android.net.Uri;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.MobilePolicy;
import bg.generali.android.data.MobilePolicyResponse;
import bg.generali.android.data.Policy;
import bg.generali.android.data.PolicyResponse;
import bg.generali.android.data.PropertyPolicy;
import bg.generali.android.data.PropertyPolicyResponse;
import bg.generali.android.data.UserAuthentication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyService extends HttpRequestHelper {

	public PolicyService(Context context) {
		super(context);
	}

	public MobilePolicyResponse getPolicy(String upn) {
		MobilePolicyResponse policyResponse = new MobilePolicyResponse();
		// The upn is URI-encoded so characters in it cannot break the query string. For example,
		// "A B&C" is sent as "?UPN=A%20B%26C".
		HttpResponse response = httpGet(ApiEndpoints.mtplPolicyUrl() + "?UPN=" + Uri.encode(upn),
				UserAuthentication.getInstance(context).getAuthToken());

		if (response != null) {
			String dataError = context.getString(R.string.unable_to_get_policy_);
			String jsonString = "";

			// The body is read on its own here, so a read failure returns at once with the
			// single-policy text, before the status is looked at.
			try {
				jsonString = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				policyResponse.setMessage(dataError);
				return policyResponse;
			}

			if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					ArrayList<MobilePolicy> policies = new ArrayList<MobilePolicy>();
					// This endpoint answers with one JSON object rather than an array. It is
					// wrapped in a one-element list so the result has the same shape as
					// getMobilePolicies.
					JSONObject jo = new JSONObject(jsonString);
					MobilePolicy p = new MobilePolicy(jo);
					policies.add(p);

					policyResponse.setPolicies(policies);
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure here reports the plural policies text, not dataError.
					policyResponse.setMessage(context.getString(R.string.unable_to_get_policies_));
				}
			} else {
				String message = "";
				try {
					JSONObject jo = new JSONObject(jsonString);
					message = jo.optString("Message");
				} catch (JSONException e) {
					policyResponse.setMessage(dataError);
					return policyResponse;
				}
				
				if (message.length() == 0) {
					message = context.getString(R.string.unable_to_get_policy_);
				}

				policyResponse.setMessage(message);
			}
		} else {
			policyResponse.setMessage(context.getString(R.string.unable_to_get_policy_check_your_internet_connection_));
			return policyResponse;
		}
		return policyResponse;
	}

	public PolicyResponse getPolicies() {
		PolicyResponse policyResponse = new PolicyResponse();
		HttpResponse response = httpGet(ApiEndpoints.policiesUrl(),
				UserAuthentication.getInstance(context).getAuthToken());

		// No response means a connection message; the policies field is left unset.
		if (response == null) {
			policyResponse.setMessage(context.getString(R.string.unable_to_get_policies_check_your_internet_connection_));
		} else {
			String dataError = context.getString(R.string.unable_to_get_policies_);
			try {
				// A read failure is caught by the outer catch below and becomes dataError.
				String jsonString = EntityUtils.toString(response.getEntity());

				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						ArrayList<Policy> policies = new ArrayList<Policy>();
						// The body must be a top-level JSON array. An object body throws and
						// results in dataError with no policies set.
						JSONArray jArray = new JSONArray(jsonString);
						for (int i = 0; i < jArray.length(); i++) {
							// Every element must be a JSON object. One bad element discards the
							// entire list.
							policies.add(new Policy((JSONObject) jArray.get(i)));
						}
						policyResponse.setPolicies(policies);
					} catch (Exception e) {
						e.printStackTrace();
						policyResponse.setMessage(dataError);
					}
				} else {
					String message = "";
					try {
						JSONObject jo = new JSONObject(jsonString);
						message = jo.optString("Message");
					} catch (JSONException e) {

						policyResponse.setMessage(dataError);
						return policyResponse;
					}

					// optString gives "" for a missing Message, so {} ends with the fallback text.
					if (message.length() == 0) {
						message = context.getString(R.string.unable_to_get_policies_);
					}

					policyResponse.setMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				policyResponse.setMessage(dataError);
			}
		}

		return policyResponse;
	}

	/**
	 * Same flow as getPolicies, but it builds MobilePolicy objects from the list endpoint;
	 * getPolicy builds the same type from a single object.
	 */
	public MobilePolicyResponse getMobilePolicies() {
		MobilePolicyResponse policyResponse = new MobilePolicyResponse();
		HttpResponse response = httpGet(ApiEndpoints.motorPoliciesUrl(),
				UserAuthentication.getInstance(context).getAuthToken());

		if (response == null) {
			policyResponse.setMessage(context.getString(R.string.unable_to_get_policies_check_your_internet_connection_));
		} else {
			String dataError = context.getString(R.string.unable_to_get_policies_);
			try {
				String jsonString = EntityUtils.toString(response.getEntity());

				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						ArrayList<MobilePolicy> policies = new ArrayList<MobilePolicy>();
						JSONArray jArray = new JSONArray(jsonString);
						for (int i = 0; i < jArray.length(); i++) {
							// A failure on any element discards the whole list, and only dataError
							// is set.
							policies.add(new MobilePolicy((JSONObject) jArray.get(i)));
						}
						policyResponse.setPolicies(policies);
					} catch (Exception e) {
						e.printStackTrace();
						policyResponse.setMessage(dataError);
					}
				} else {
					String message = "";
					try {
						JSONObject jo = new JSONObject(jsonString);
						message = jo.optString("Message");

					} catch (JSONException e) {
						policyResponse.setMessage(dataError);
						return policyResponse;
					}

					// An empty Message is replaced by the generic policies text.
					if (message.length() == 0) {
						message = context.getString(R.string.unable_to_get_policies_);
					}

					policyResponse.setMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				policyResponse.setMessage(dataError);
			}
		}

		return policyResponse;
	}

	/**
	 * Same flow as getPolicies, with PropertyPolicy elements stored through setPropertyPolicies.
	 */
	public PropertyPolicyResponse getPropertyPolicies() {
		PropertyPolicyResponse policyResponse = new PropertyPolicyResponse();
		HttpResponse response = httpGet(ApiEndpoints.propertyPoliciesUrl(),
				UserAuthentication.getInstance(context).getAuthToken());

		if (response == null) {
			policyResponse.setMessage(context.getString(R.string.unable_to_get_policies_check_your_internet_connection_));
		} else {
			String dataError = context.getString(R.string.unable_to_get_policies_);
			try {
				String jsonString = EntityUtils.toString(response.getEntity());

				if (response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					try {
						ArrayList<PropertyPolicy> policies = new ArrayList<PropertyPolicy>();
						JSONArray jArray = new JSONArray(jsonString);
						for (int i = 0; i < jArray.length(); i++) {
							// A non-object element throws, and the catch sets dataError instead of
							// a partial list.
							policies.add(new PropertyPolicy((JSONObject) jArray.get(i)));
						}
						policyResponse.setPropertyPolicies(policies);
					} catch (Exception e) {
						e.printStackTrace();
						policyResponse.setMessage(dataError);
					}
				} else {
					String message = "";
					try {
						JSONObject jo = new JSONObject(jsonString);
						message = jo.optString("Message");

					} catch (JSONException e) {
						policyResponse.setMessage(dataError);
						return policyResponse;
					}

					// An empty Message is replaced by the generic policies text.
					if (message.length() == 0) {
						message = context.getString(R.string.unable_to_get_policies_);
					}

					policyResponse.setMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				policyResponse.setMessage(dataError);
			}
		}

		return policyResponse;
	}
}
