/*
 * Talks to the motor insurance endpoints. It looks up a vehicle by plate, submits CASCO and GO
 * accident claims, and loads lookup lists for brands, models, fuel types, colors, document types
 * and CASCO event types. Each method builds an endpoint URL, calls the inherited httpGet or
 * httpPost, reads the body as a string and parses it with org.json into data objects. The list
 * loaders share one shape: parse a JSON array, map each element through its type's JSONObject
 * constructor, and return the whole list or null. The two claim methods check the status, then
 * read a Status block or an Id from the body.
 */
package bg.generali.android.service;

import android.content.Context;
import android.net.Uri;

import bg.generali.android.R;
import bg.generali.android.data.ApiEndpoints;
import bg.generali.android.data.CascoEventType;
import bg.generali.android.data.CodeDescription;
import bg.generali.android.data.ColorData;
import bg.generali.android.data.FuelType;
import bg.generali.android.data.MotorDocumentType;
import bg.generali.android.data.PolicyBrand;
import bg.generali.android.data.PolicyModel;
import bg.generali.android.data.ReportAccidentDataManager;
import bg.generali.android.data.ReportAccidentDataManagerGO;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.data.Vehicle;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every call sends its request through the inherited helpers with the stored user id. A
 * missing response or a parse failure ends in null, or in a failure description for the claim
 * methods.
 */
public class InsuranceApi extends HttpRequestHelper {
    public InsuranceApi(Context context) {
        super(context);
    }

    /**
     * The plate is appended to the query encoded. The status code is not checked, so any body
     * that parses into a Vehicle is returned.
     */
    public Vehicle fetchVehicleByPlate(String plate) {
        // Uri.encode escapes characters that are unsafe in a query, so a plate with a space such
        // as "CA 1234" is sent as CA%201234.
        String getVehicleUrl = ApiEndpoints.getVehicleUrl() + "?plate=" + Uri.encode(plate);
        final HttpResponse response = httpGet(getVehicleUrl, UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        try {
            final String data = EntityUtils.toString(response.getEntity());
            // A body that is not a JSON object, such as an error array, throws here, and the catch
            // returns null.
            final JSONObject vehicle = new JSONObject(data);
            return new Vehicle(vehicle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the context passed in, not the inherited field, for both the user id and the failure
     * string. The returned CodeDescription carries either a code (the new claim's Id) or a
     * description of why creation failed.
     */
    public CodeDescription createCascoClaim(ReportAccidentDataManager data, Context context) {
        final JSONObject postParamsJson = data.toJson();
        final CodeDescription codeDescription = new CodeDescription();
        HttpResponse response = httpPost(ApiEndpoints.createMotorClaimUrl(), postParamsJson, UserAuthentication.getInstance(context).getUserId());
        if (response != null) {
            try {
                final String responseString = EntityUtils.toString(response.getEntity());
                // Statuses above 201 are failures whatever the body says; 200 and 201 go on to
                // body parsing.
                if (response.getStatusLine().getStatusCode() > 201) {
                    codeDescription.setDescription(context.getString(R.string.unable_to_create_casco_claim));
                    return codeDescription;
                } else {
                    final JSONObject codeDescriptionJson = new JSONObject(responseString);
                    final JSONObject responseJsonStatus = codeDescriptionJson.optJSONObject("Status");
                    // A Status block with Type above 0 marks a rejection inside a success
                    // response. The first message's Description is passed on and no code is set.
                    // An empty Messages array makes getJSONObject(0) throw, which ends in the
                    // generic description below.
                    if (responseJsonStatus != null && responseJsonStatus.optInt("Type") > 0) {
                        final JSONArray messages = responseJsonStatus.getJSONArray("Messages");
                        String description = messages.getJSONObject(0).optString("Description");
                        codeDescription.setDescription(description);
                        return codeDescription;
                    }
                    // optInt returns 0 when Id is missing, so a body like {"Id":42} yields code
                    // 42, while an empty object yields code 0.
                    codeDescription.setCode(codeDescriptionJson.optInt("Id"));
                    return codeDescription;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a null response or on any exception while reading or parsing.
        codeDescription.setDescription(context.getString(R.string.unable_to_create_casco_claim));
        return codeDescription;
    }

    /**
     * Same flow as createCascoClaim, but it posts the GO accident data to the MTPL claim endpoint
     * and uses its own failure string.
     */
    public CodeDescription createGoClaim(ReportAccidentDataManagerGO data, Context context) {
        final JSONObject postParamsJson = data.toJson();
        final CodeDescription codeDescription = new CodeDescription();
        HttpResponse response = httpPost(ApiEndpoints.createMtplClaimUrl(), postParamsJson, UserAuthentication.getInstance(context).getUserId());
        if (response != null) {
            try {
                final String responseString = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() > 201) {
                    codeDescription.setDescription(context.getString(R.string.unable_to_create_go_claim));
                    return codeDescription;
                } else {
                    final JSONObject codeDescriptionJson = new JSONObject(responseString);
                    final JSONObject responseJsonStatus = codeDescriptionJson.optJSONObject("Status");
                    if (responseJsonStatus != null && responseJsonStatus.optInt("Type") > 0) {
                        final JSONArray messages = responseJsonStatus.getJSONArray("Messages");
                        String description = messages.getJSONObject(0).optString("Description");
                        codeDescription.setDescription(description);
                        return codeDescription;
                    }
                    codeDescription.setCode(codeDescriptionJson.optInt("Id"));
                    return codeDescription;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        codeDescription.setDescription(context.getString(R.string.unable_to_create_go_claim));
        return codeDescription;
    }

    //#region Gets car properties

    public ArrayList<PolicyBrand> fetchPolicyBrands() {
        // The status code is not checked, so any body that parses as an array of objects is
        // accepted.
        final HttpResponse response = httpGet(ApiEndpoints.brandsUrl(), UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<PolicyBrand> policyBrands = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            // The list is created only after the body parses as an array. An empty array therefore
            // yields an empty list, while an unparsable body yields null.
            policyBrands = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject brand = (JSONObject) array.get(i);
                policyBrands.add(new PolicyBrand(brand));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to null drops a list that a failing element left half filled, so callers
            // get all brands or none.
            policyBrands = null;
        }
        return policyBrands;
    }

    public ArrayList<FuelType> fetchFuelTypes() {
        final HttpResponse response = httpGet(ApiEndpoints.engineTypesUrl(), UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<FuelType> fuelTypes = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            fuelTypes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject fuelType = (JSONObject) array.get(i);
                fuelTypes.add(new FuelType(fuelType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As with brands, one bad element discards the whole list.
            fuelTypes = null;
        }
        return fuelTypes;
    }

    public ArrayList<PolicyModel> fetchPolicyModels(String brandId) {
        // brandId is appended as given; for example, "15" produces the models URL followed by
        // ?VehicleBrandId=15.
        final String getModelsUrl = ApiEndpoints.modelsUrl() + "?VehicleBrandId=" + brandId;
        final HttpResponse response = httpGet(getModelsUrl, UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<PolicyModel> models = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            models = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject model = (JSONObject) array.get(i);
                models.add(new PolicyModel(model));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here discards any models already parsed.
            models = null;
        }
        return models;

    }

    public ArrayList<ColorData> fetchColors() {
        final HttpResponse response = httpGet(ApiEndpoints.colorsUrl(), UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<ColorData> list = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject color = (JSONObject) array.get(i);
                list.add(new ColorData(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-object element fails the cast, so the colors come back whole or as null.
            list = null;
        }
        return list;
    }

    public ArrayList<MotorDocumentType> fetchMotorDocumentTypes() {
        final HttpResponse response = httpGet(ApiEndpoints.motorDocumentTypesUrl(), UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<MotorDocumentType> list = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Same array-to-list pattern; one element that is not an object makes the method
                // return null.
                final JSONObject type = (JSONObject) array.get(i);
                list.add(new MotorDocumentType(type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public ArrayList<CascoEventType> fetchCascoEventTypes() {
        final HttpResponse response = httpGet(ApiEndpoints.cascoEventTypesUrl(), UserAuthentication.getInstance(context).getUserId());
        if (response == null)
            return null;

        ArrayList<CascoEventType> list = null;
        try {
            final String data = EntityUtils.toString(response.getEntity());
            final JSONArray array = new JSONArray(data);

            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Event types follow the same rule: an empty array gives an empty list, and any
                // failure gives null.
                final JSONObject eventType = (JSONObject) array.get(i);
                list.add(new CascoEventType(eventType));
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
    //#endregion

}
