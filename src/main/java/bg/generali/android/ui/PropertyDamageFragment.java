/*
 * Presents the property-damage menu and sends each button tap to its destination. The
 * report-damage and additional-photos screens open as fragments inside the shared host, and each
 * new fragment is given that host before it is shown. The after-damage guide starts a separate
 * activity instead. The title bar button places a phone call through a PhoneCaller created
 * together with the view.
 */
package bg.generali.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;
import bg.generali.android.ui.util.PhoneCaller;

public class PropertyDamageFragment extends BaseFragment implements
        OnClickListener {

    /**
     * Created in onCreateView, so the title bar click handler depends on the view having been
     * built first.
     */
    private PhoneCaller phoneCaller;

    /**
     * The new fragment gets the same host before showFragment, so it can navigate onward through
     * it in turn.
     */
    private void openReportDamage() {
        ReportDamageFragment fragment = new ReportDamageFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    private void openAdditionalPhotos() {
        AdditionalPhotosFragment fragment = new AdditionalPhotosFragment();
        fragment.setHost(host);
        host.showFragment(fragment);
    }

    /**
     * Unlike the other two destinations, this does not go through the host but starts its own
     * activity.
     */
    private void openAfterDamage() {
        startActivity(new Intent(getActivity(), AfterPropertyDamageActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.property_damage, null);
        layout.findViewById(R.id.button_titlebar).setOnClickListener(this);
        ((TextView) layout.findViewById(R.id.fragment_title))
                .setText(R.string.property);
        layout.findViewById(R.id.button_report_damage).setOnClickListener(this);
        layout.findViewById(R.id.button_additional_photos_of_damage)
                .setOnClickListener(this);
        layout.findViewById(R.id.button_after_damage).setOnClickListener(this);
        phoneCaller = new PhoneCaller(getActivity());
        return layout;
    }

    @Override
    public void onResume() {
        // The screen view is reported to the activity's tracking on every resume, not only when
        // the fragment is first created.
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Property accident screen");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; any id not wired in onCreateView falls to the
        // default case and does nothing.
        switch (v.getId()) {
            case R.id.button_report_damage:
                openReportDamage();
                break;
            case R.id.button_additional_photos_of_damage:
                openAdditionalPhotos();
                break;
            case R.id.button_after_damage:
                openAfterDamage();
                break;
            case R.id.button_titlebar:
                phoneCaller.call("+35900000000");
            default:
                break;
        }
    }

}
