/*
 * Base class for the API classes. It holds the Android context and sends JSON GET and POST
 * requests with the Apache HTTP client, adding a bearer token and a language header. A new client
 * is created for every request. Server errors are reported to the analytics tracker as events
 * labelled with the URL. Exceptions while executing a request are printed and turned into a null
 * return, which subclasses treat as a failed connection.
 */
package bg.generali.android.service;

import android.content.Context;

import bg.generali.android.data.AnalyticsTracker;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.util.LocaleManager;

import com.google.android.gms.analytics.HitBuilders;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * Protected so that subclasses can resolve strings and the user authentication singleton with
     * it.
     */
    protected Context context;
    /**
     * Obtained lazily on the first analytics event and reused afterwards.
     */
    private AnalyticsTracker analyticsTracker;

    public HttpRequestHelper(Context context) {
        this.context = context;
    }

    /**
     * When a username is stored, a null or empty label is replaced by the username, and the
     * username is also sent as custom dimension 1. Without a username, the label goes out
     * unchanged, even when it is empty.
     */
    private void sendAnalyticsEvent(String category, String action, String event_label) {
        if (analyticsTracker == null)
            analyticsTracker = AnalyticsTracker.getInstance(context);
        final String username = UserAuthentication.getInstance(context).getUsername();
        if (username != null && !username.equals("")) {
            event_label = event_label == null || event_label.equals("") ? username : event_label;
            analyticsTracker.sendHit(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(event_label)
                    .setCustomDimension(1, username)
                    .build());
        } else {
            analyticsTracker.sendHit(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(event_label)
                    .build());
        }
    }

    public HttpResponse httpGet(String requestUrl, String token) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(requestUrl);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/json");
        // A null or empty token leaves out the Authorization header, so the request goes without
        // credentials.
        if (token != null && token.length() > 0) {
            request.setHeader("Authorization", "Bearer " + token);
        }
        // language 2 is Bulgarian
        request.setHeader("accept-language",
                LocaleManager.getInstance().getLanguage() == 2 ? "bg-BG" : "en-GB");

        try {
            HttpResponse response = client.execute(request);
            // Any status above 204 is logged as a server error, but the response is still returned
            // so the caller can read its body. For example, a 404 is both reported and returned,
            // while a 204 is neither reported nor treated differently.
            if (response.getStatusLine().getStatusCode() > 204)
                sendAnalyticsEvent("server error", "server error event", "Url:" + requestUrl);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpResponse httpPost(String requestUrl, JSONObject postData, String token) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(requestUrl);

        try {
            // The JSON body is encoded as UTF-8. Because it is built inside the try, a failure
            // here, including a null postData, also ends in a null return.
            StringEntity postEntity = new StringEntity(postData.toString(), "UTF-8");
            post.setEntity(postEntity);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            // language 2 is Bulgarian
            post.setHeader("accept-language",
                    LocaleManager.getInstance().getLanguage() == 2 ? "bg-BG" : "en-GB");
            if (token != null && token.length() > 0) {
                post.setHeader("Authorization", "Bearer " + token);
            }

            HttpResponse response = client.execute(post);
            // Only status 500 is reported here, not every status above 204 as in httpGet. The
            // event label carries the URL only, never the request body.
            if (response.getStatusLine().getStatusCode() == 500)
                sendAnalyticsEvent("server error", "server error event", "Url:" + requestUrl);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
