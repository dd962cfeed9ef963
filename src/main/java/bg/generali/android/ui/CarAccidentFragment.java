/*
 * Main menu for car-accident functions: onClick routes each button to a method that either starts
 * an activity or builds a fragment, gives it the host and asks the host to show it. The
 * claim-centre list is cached in offices. The first request runs ClaimCentersTask, which reports
 * back through showOffice because this class is the OfficeView, and later taps reuse the cached
 * list. The list is kept across recreation in the saved-state bundle under "claimCenters", and the
 * report-accident button is disabled when the user has no policy.
 */
package bg.generali.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.data.Office;
import bg.generali.android.data.OfficeResponse;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.tasks.ClaimCentersTask;
import bg.generali.android.ui.callbacks.OfficeView;
import bg.generali.android.ui.util.DialogHelper;
import bg.generali.android.ui.util.PhoneCaller;

import java.util.ArrayList;

/**
 * This class has main menu for car accidents related functions
 * - Report Accident
 * - Report GO
 * - Additional photos of damage
 * - After Accident
 * - Claims Centers
 */
public class CarAccidentFragment extends BaseFragment implements View.OnClickListener, OfficeView {

    /**
     * Claim centres from the last successful load or from saved state; null until then, and handed
     * to ClaimCentersFragment through getOffices.
     */
    private ArrayList<Office> offices;
    /**
     * Created in onCreate, which runs before onCreateView wires the title-bar click that uses it.
     */
    private PhoneCaller phoneDialer;

    // open claim centers screen, loading the list first if it is not loaded yet
    private void loadClaimCenters() {
        // An empty list counts as not loaded, so the task is started again; showOffice never
        // caches an empty list.
        if (offices == null || offices.size() == 0) {
            // Runs asynchronously; the result arrives in showOffice, which opens the list only on
            // success.
            new ClaimCentersTask(getActivity(), this).execute();
        } else {
            showClaimCentersList();
        }
    }

    private void openAfterDamage() {
        startActivity(new Intent(getActivity(), AfterDamageActivity.class));
    }

    private void openReportAccident() {
        ReportAccidentFragment fragment = new ReportAccidentFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    private void openReportGo() {
        ReportAccidentFragment2 fragment = new ReportAccidentFragment2();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    private void showClaimCentersList() {
        ClaimCentersFragment fragment = new ClaimCentersFragment();
        // Passes this fragment as the OfficeView, whose getOffices returns the cached list.
        fragment.loadOffices(host, this);
        host.showFragment(fragment);
    }

    private void openAccidentPhotos() {
        AdditionalPhotosFragment fragment = new AdditionalPhotosFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.traffic_accident, null);
        view.findViewById(R.id.button_titlebar).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.fragment_title);
        title.setText(R.string.car_accedent);

        //if customer has no policy disable Report accident button
        if (!UserAuthentication.getInstance(getActivity()).refreshHasPolicy()) {
            view.findViewById(R.id.button_report_accident).setEnabled(false);
            TextView label = (TextView) view.findViewById(R.id.report_accident_label);
            label.setTextColor(getResources().getColor(R.color.disabled));
            ImageView arrow = (ImageView) view.findViewById(R.id.report_accident_arrow);
            arrow.setBackgroundResource(R.drawable.gray_arrow);
        } else {
            view.findViewById(R.id.button_report_accident).setOnClickListener(this);
        }

        view.findViewById(R.id.button_report_go).setOnClickListener(this);
        view.findViewById(R.id.button_additional_photos_of_accident).setOnClickListener(this);
        view.findViewById(R.id.button_after_accident).setOnClickListener(this);
        view.findViewById(R.id.button_claims_centers).setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Reads the list written in onSaveInstanceState; it is null if nothing had been loaded
            // before the save.
            offices = savedInstanceState.getParcelableArrayList("claimCenters");
        }
        phoneDialer = new PhoneCaller(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Car accident screen");
    }

    @Override
    public void showOffice(OfficeResponse response) {
        // A server message takes priority: it is shown as an error, and the list is neither stored
        // nor opened.
        if (response.hasMessage()) {
            DialogHelper.showErrorMessage(getActivity(), response.getMessage());
            return;
        }

        // An empty result is reported as a connection problem and not cached, so the next tap on
        // claim centres retries the load.
        if (response.getOffices().size() == 0) {
            DialogHelper.showErrorResource(getActivity(), R.string.unable_to_get_claims_centers_check_your_internet_connection_);
            return;
        }
        offices = response.getOffices();
        showClaimCentersList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle accepts a null list, so saving before any load stores null and onCreate restores
        // null.
        outState.putParcelableArrayList("claimCenters", offices);
    }

    @Override
    public ArrayList<Office> getOffices() {
        return offices;
    }

    @Override
    public void onClick(View v) {
        // The report-accident case is reached only when a policy exists, because onCreateView
        // registers that listener only then.
        switch (v.getId()) {
            case R.id.button_report_accident:
                openReportAccident();
                break;
            case R.id.button_report_go:
                openReportGo();
                break;
            case R.id.button_additional_photos_of_accident:
                openAccidentPhotos();
                break;
            case R.id.button_after_accident:
                openAfterDamage();
                break;
            case R.id.button_claims_centers:
                loadClaimCenters();
                break;
            case R.id.button_titlebar:
                // The title-bar button dials the number literal through the PhoneCaller created in
                // onCreate.
                phoneDialer.call("15555550100");
                break;
        }
    }
}
