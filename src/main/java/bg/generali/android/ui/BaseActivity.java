/*
 * Base activity that gives its subclasses two shared services: analytics reporting through a
 * tracker, and a stored flag recording whether the privacy terms were accepted. Both rely on the
 * preferences and tracker fields that onCreate sets, so no method here may be called before
 * onCreate has run. The activity is also the callback of the privacy link dialog. OK stores the
 * flag as true, cancel stores false and closes the activity, and showPrivacyDialogIfNeeded opens
 * the dialog only while the flag is false.
 */
package bg.generali.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import bg.generali.android.R;
import bg.generali.android.data.AnalyticsTracker;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.util.DialogHelper;

import com.google.android.gms.analytics.HitBuilders;

public class BaseActivity extends FragmentActivity implements DialogHelper.DialogCallback {

    private AnalyticsTracker tracker;
    private SharedPreferences preferences;

    public void trackScreen(String screenName) {
        tracker.sendScreen(screenName);
    }

    /**
     * When a user name is present, it is attached as custom dimension 1. If the label is null or
     * empty, the user name also becomes the label: for example, label null with user name "u1"
     * sends label "u1". When the user name is null or empty, the event is sent exactly as given.
     */
    public void trackEvent(String category, String action, String label, Long value) {
        String username = UserAuthentication.getInstance(this).getUsername();
        if (username == null || username.equals("")) {
            tracker.sendHit(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } else {
            if (label == null || label.equals("")) {
                label = username;
            }
            tracker.sendHit(
                    new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setCustomDimension(1, username)
                            .build());
        }
    }

    public void setGuaranteeAccepted(boolean guaranteeAccepted) {
        preferences.edit().putBoolean(getString(R.string.guarantee), guaranteeAccepted).apply();
    }

    public boolean isGuaranteeAccepted() {
        // A key that was never written reads as false, so the privacy dialog keeps appearing until
        // onOk stores true.
        return preferences.getBoolean(getString(R.string.guarantee), false);
    }

    @Override
    public void onCancel() {
        setGuaranteeAccepted(false);
        finish();
    }

    @Override
    public void onOk() {
        setGuaranteeAccepted(true);
    }

    public void showPrivacyDialogIfNeeded() {
        if (!isGuaranteeAccepted()) {
            DialogHelper.showLinkDialog(this, R.string.privacy_data_link, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences = getSharedPreferences(getString(R.string.pref_file), Context.MODE_PRIVATE);
        tracker = AnalyticsTracker.getInstance(this);
    }
}
