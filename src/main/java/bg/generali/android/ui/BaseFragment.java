/*
 * Base class for the claim screens in this package, giving each one a navigation host and a Play
 * services client with the location API. The host is taken from setHost when that runs before
 * attach, or otherwise from the activity in onAttach. The client is built once, on the first
 * onStart, connected on each onStart and disconnected on each onStop. The connection callbacks are
 * empty, so subclasses override only the ones they need. It also provides a listener that caps a
 * time picker at a given time for today's date, and helpers that check for and open a Skype chat.
 */
package bg.generali.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import bg.generali.android.ui.callbacks.FragmentNavigator;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

public abstract class BaseFragment extends Fragment implements ConnectionCallbacks,
        OnConnectionFailedListener {

    /**
     * Navigation target that subclasses call showFragment on; it must be set before any screen
     * change.
     */
    protected FragmentNavigator host;

    /**
     * Built on the first onStart and kept afterwards, so later start and stop cycles reuse the
     * same client.
     */
    protected GoogleApiClient googleApiClient;
    
    /**
     * Registers this fragment for both connection callbacks, so the overrides below receive them;
     * getActivity() must be non-null, which holds once the fragment is started.
     */
    private void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the client on the first start, so the connect call below runs on it.
        connectIfNeeded();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            // The client is disconnected but not cleared, so the next onStart reconnects the same
            // instance.
            googleApiClient.disconnect();
        }
    }
    
    protected void connectIfNeeded() {
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }
    
    /**
     * Does nothing here; subclasses override it to react to the back key.
     */
    public void onBackPressed() {}

    /**
     * Keeps the time picker from going past the given hour and minute
     * while the date picker shows today's date.
     */
    protected OnTimeChangedListener createTimeChangedListener(final TimePicker timePicker,
            final int currentMaxHour,
            final int currentMaxMinutes, final DatePicker datePicker) {
        // Worked example with a 14:30 limit on today's date: picking 15:45 sets the hour to 14 and
        // then the minute to 30, giving 14:30; picking 15:10 gives 14:10 because the minute is
        // within the limit; picking 13:50 is left unchanged, since the minute is capped only in
        // the last allowed hour.
        OnTimeChangedListener listener = new OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Clamping applies only when the date picker shows today's date; on any other day
                // the time is left as picked.
                Calendar c = Calendar.getInstance();

                // DatePicker.getMonth and Calendar.MONTH both count from zero, so the three fields
                // can be compared directly.
                if (datePicker.getDayOfMonth() == c.get(Calendar.DAY_OF_MONTH)
                        && datePicker.getMonth() == c.get(Calendar.MONTH)
                        && datePicker.getYear() == c.get(Calendar.YEAR)) {
                    if (hourOfDay > currentMaxHour) {
                        hourOfDay = currentMaxHour;
                    }

                    // Swaps in a listener that does nothing, so setCurrentHour and
                    // setCurrentMinute below, which can fire the listener, do not run this logic
                    // again while it is adjusting the values.
                    timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                        }
                    });
                    timePicker.setCurrentHour(hourOfDay);

                    if (hourOfDay == currentMaxHour && minute > currentMaxMinutes) {
                        timePicker.setCurrentMinute(currentMaxMinutes);
                    }

                    // Installs a new capping listener with the same limits to replace the empty
                    // one, so later changes are still checked.
                    timePicker.setOnTimeChangedListener(createTimeChangedListener(timePicker,
                            currentMaxHour,
                            currentMaxMinutes,
                            datePicker));
                }
            }
        };
        return listener;
    }

    @Override
    public void onAttach(Activity activity) {
        // A host set earlier through setHost is kept. Otherwise the activity must implement
        // FragmentNavigator, or attaching fails with a RuntimeException.
        if (host == null) {
            if (activity instanceof FragmentNavigator) {
                host = (FragmentNavigator)activity;
            } else {
                throw new RuntimeException("Fragment is not initialized");
            }
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setHost(FragmentNavigator host) {
        this.host = host;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);        
    }

    /**
     * Empty defaults for the callbacks registered in buildGoogleApiClient.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onConnectionSuspended(int cause) {}

    @Override
    public void onConnected(Bundle connectionHint) {}

    
    /**
     * Проверка дали има инсталирана Skype на устройството 
     */
    public boolean isSkypeInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A lookup by package name that succeeds means the package is installed; a missing
            // package throws NameNotFoundException, which maps to false.
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }    

    /**
     * Отваряна на определен Skype мобилен номер 
     */
    public void openSkypeChat(Context context, String mobilePhone) {
        // The string is parsed as given and no scheme is added, so the caller must pass the
        // complete URI.
        Uri uri = Uri.parse(mobilePhone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The explicit component targets Skype's main activity, so startActivity fails with
        // ActivityNotFoundException when Skype is absent; callers can check isSkypeInstalled
        // first.
        intent.setComponent(new ComponentName("com.skype.raider",
                "com.skype.raider.Main"));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
