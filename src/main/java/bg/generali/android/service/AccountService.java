/*
 * Handles account setup and maintenance against the server: registration, activation, confirmation
 * and password change, plus province and city lookups. Each action method sends its request
 * through the inherited httpPost or httpGet, reads the whole body as JSON and turns it into a
 * String: "" on success, the first server Description on a reported error, or a localized fallback
 * text. State is shared through UserAuthentication. register and changePassword store a UserId,
 * and confirmAccount reads that id, so confirmation expects one of them to have run first. The
 * lookups return lists, or null on any failure.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.R;
import bg.generali.android.data.AccountConfirmationRequest;
import bg.generali.android.data.AccountRegistrationRequest;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.City;
import bg.generali.android.data.ClientRegistrationRequest;
import bg.generali.android.data.Province;
import bg.generali.android.data.UserAuthentication;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountService extends HttpRequestHelper {
	/**
	 * Set by the first getInstance call and then kept, so the Context passed to that call is the
	 * one every later request uses.
	 */
	private static AccountService instance = null;

	/**
	 * Once the instance exists, the context argument is ignored.
	 */
	public static AccountService getInstance(Context context) {
		if (instance == null) {
			instance = new AccountService(context);
		}
		return instance;
	}

	private AccountService(Context context) {
		super(context);
	}

	/**
	 * Posts without an auth token. On success it stores the returned UserId as the user id and
	 * returns "". Otherwise it returns a message to show.
	 */
	public String register(AccountRegistrationRequest request) {
		HttpResponse response = httpPost(ApiEndpoints.registerUrl(), request.getBody(), null);

		// A null response means nothing usable came back, so the result is the network text rather
		// than the transaction text.
		if (response != null) {
			try {
				String responseBody = EntityUtils.toString(response.getEntity());
				JSONObject jResp = new JSONObject(responseBody);
				// The status sits in a nested Status object here. If Status is absent, jErrors is
				// null and the next call throws; the catch below then yields the unsuccessful
				// text.
				JSONObject jErrors = (JSONObject) jResp.opt("Status");
				// Type defaults to -1, so only 0 and 1 are handled. Any other value, such as 2 or
				// a missing Type, leaves the if chain and falls through to the unsuccessful text
				// after the try.
				int statusType = jErrors.optInt("Type", -1);
				if (statusType == 0) {
					String userId = jResp.optString("UserId");
					UserAuthentication.getInstance(context).setUserId(userId);
					return "";
				} else if (statusType == 1) {
					JSONArray jMessages = jErrors.getJSONArray("Messages");
					// Only the first message is shown. An empty or missing Messages array throws,
					// and the catch turns that into the unsuccessful text.
					return jMessages.getJSONObject(0).optString("Description");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return context.getString(R.string.unsuccessful_transaction_);
		} else {
			return context.getString(R.string.network_communication_problem_);
		}
	}

	/**
	 * Unlike register, Type and Messages are read at the top level of the body. Any nonzero Type is
	 * treated as an error carrying messages.
	 */
	public String activateAccount(ClientRegistrationRequest request) {
		// This call sends the stored auth token, unlike register.
		HttpResponse response = httpPost(ApiEndpoints.updateAccountUrl(),
				request.getBody(),
				UserAuthentication.getInstance(context).getAuthToken());

		if (response != null) {
			try {
				String responseBody = EntityUtils.toString(response.getEntity());
				JSONObject jResp = new JSONObject(responseBody);
				// A body without Type gives -1 and takes the error branch. If that body also lacks
				// Messages, getJSONArray throws and the catch returns the unsuccessful text.
				int statusType = jResp.optInt("Type", -1);
				if (statusType == 0) {
					return "";
				} else {
					JSONArray jMessages = jResp.getJSONArray("Messages");
					return jMessages.getJSONObject(0).optString("Description");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return context.getString(R.string.unsuccessful_transaction_);
			}
		} else {
			return context.getString(R.string.network_communication_problem_);
		}
	}

	/**
	 * Builds the confirmation from the stored user id. If the request has no body, nothing
	 * is sent and the network problem text is returned.
	 */
	public String confirmAccount(String confirmationCode, String username, String password) {
		// The user id comes from UserAuthentication, as stored by an earlier register or
		// changePassword call.
		AccountConfirmationRequest request = new AccountConfirmationRequest(username, UserAuthentication.getInstance(context)
				.getUserId(), confirmationCode);
		if (request.getBody() != null) {
			HttpResponse response = httpPost(ApiEndpoints.confirmUrl(), request.getBody(), null);
			if (response != null) {
				try {
					String responseBody = EntityUtils.toString(response.getEntity());
					JSONObject jResp = new JSONObject(responseBody);
					// Status is read at the top level as in activateAccount, but only Types 0 and
					// 1 are handled here. Other values end in the unsuccessful text.
					int statusType = jResp.optInt("Type", -1);
					if (statusType == 0) {
						// Credentials are stored only after the server accepts the code, so a
						// failed confirmation leaves the stored username and password unchanged.
						UserAuthentication.getInstance(context).setUsername(username);
						UserAuthentication.getInstance(context).setPassword(password, false);
						return "";
					} else if (statusType == 1) {
						JSONArray jMessages = jResp.getJSONArray("Messages");
						return jMessages.getJSONObject(0).optString("Description");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return context.getString(R.string.unsuccessful_transaction_);
			} else {
				return context.getString(R.string.network_communication_problem_);
			}
		}

		return context.getString(R.string.network_communication_problem_);
	}

	/**
	 * Returns null when there is no response or when reading or parsing fails. An empty JSON array
	 * gives an empty list, so callers can tell "no provinces" apart from failure.
	 */
	public ArrayList<Province> getProvinces() {
		HttpResponse response = httpGet(ApiEndpoints.provincesUrl(),
				UserAuthentication.getInstance(context).getAuthToken());
		if (response == null) {
			return null;
		}

		ArrayList<Province> provinces = null;
		try {
			String responseBody = EntityUtils.toString(response.getEntity());
			JSONArray jArray = new JSONArray(responseBody);
			provinces = new ArrayList<Province>();
			for (int i = 0; i < jArray.length(); i++) {
				provinces.add(new Province((JSONObject) jArray.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reset to null so that a list filled only partly before an element failed to parse is
			// never returned.
			provinces = null;
		}

		return provinces;
	}

	public ArrayList<City> getCities(int provinceId) {
		// The province id is added as a query parameter. For example, 12 produces locationsUrl()
		// followed by "?provinceId=12".
		HttpResponse response = httpGet(ApiEndpoints.locationsUrl() + "?provinceId=" + provinceId,
				UserAuthentication.getInstance(context).getAuthToken());
		if (response == null) {
			return null;
		}

		ArrayList<City> cities = null;
		try {
			String responseBody = EntityUtils.toString(response.getEntity());
			JSONArray jArray = new JSONArray(responseBody);
			cities = new ArrayList<City>();
			for (int i = 0; i < jArray.length(); i++) {
				cities.add(new City((JSONObject) jArray.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
		}

		return cities;
	}

	public String changePassword(String oldPassword, String newPassword) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("OldPassword", oldPassword);
			payload.put("Password", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.network_communication_problem_);
		}

		HttpResponse response = httpPost(ApiEndpoints.changePasswordUrl(), payload, UserAuthentication.getInstance(context)
				.getAuthToken());

		if (response != null) {
			try {
				String responseBody = EntityUtils.toString(response.getEntity());
				JSONObject jResp = new JSONObject(responseBody);
				// Type and Messages are read at the top level, not under Status as in register.
				int statusType = jResp.optInt("Type", -1);
				if (statusType == 0) {
					String userId = jResp.optString("UserId");
					// A successful change replaces the stored user id with the returned UserId.
					UserAuthentication.getInstance(context).setUserId(userId);
					return "";
				} else if (statusType == 1) {
					JSONArray jMessages = jResp.getJSONArray("Messages");
					return jMessages.getJSONObject(0).optString("Description");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return context.getString(R.string.unsuccessful_transaction_);
		} else {
			return context.getString(R.string.network_communication_problem_);
		}
	}
}
