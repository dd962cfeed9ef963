/*
 * Turns the inherited office list into a claims-centers screen by returning its header,
 * details-title and title string resources. It ignores connection suspension and logs a screen
 * view on each resume.
 */
package bg.generali.android.ui;

import bg.generali.android.R;

public class ClaimCentersFragment extends OfficeListFragment {

    @Override
    public int getHeaderTextRes() {
        return R.string.claims_centers_according_to_the_distance;
    }

    @Override
    public int getDetailsTitleRes() {
        return R.string.claims_center_details;
    }

    @Override
    public int getTitleRes() {
        return R.string.claims_centers;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Keeps the parent's resume handling, then records this screen under its own name.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity)getActivity()).trackScreen("Claim centers screen");
    }
}
