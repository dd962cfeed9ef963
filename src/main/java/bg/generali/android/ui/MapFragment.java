package bg.generali.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its parent fragment when its view exists.
 */
public class MapFragment extends SupportMapFragment {

    /**
     * Implemented by a parent fragment that needs to be notified once the
     * map view has been created.
     */
    public static interface OnViewReadyListener {
        public void onViewReady();
    }

    /**
     * @return A new instance of fragment MapFragment.
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent is notified only after the map view has been created. This happens again each
        // time the view is recreated.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Fragment parentFragment = getParentFragment();
        // A parent that does not implement OnViewReadyListener is not notified.
        if (parentFragment != null && parentFragment instanceof OnViewReadyListener) {
            ((OnViewReadyListener)parentFragment).onViewReady();
        }

        return view;
    }

}
