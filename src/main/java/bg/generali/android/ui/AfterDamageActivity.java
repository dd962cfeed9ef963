/*
 * Supplies the pager screen with seven claim-step pages and the seven dot views that mark the
 * current page, and reports a named screen to the tracker on each start.
 */
package bg.generali.android.ui;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import bg.generali.android.R;

import java.util.ArrayList;

public class AfterDamageActivity extends PagerActivity {

	@Override
	public ArrayList<Fragment> getFragments() {
		// Seven pages in a fixed order; the count matches the seven dots built in
		// getPaginationDots.
		ArrayList<Fragment> alFragments = new ArrayList<Fragment>();
		alFragments.add(new ClaimAFragment());
		alFragments.add(new ClaimBFragment());
		alFragments.add(new ClaimCFragment());
		alFragments.add(new ClaimDFragment());
		alFragments.add(new ClaimEFragment());
		alFragments.add(new ClaimFFragment());
		alFragments.add(new ClaimGFragment());
		return alFragments;
	}

	@Override
	public ArrayList<ImageView> getPaginationDots() {
		// Looks up the layout's seven dot views, one per page, in the same order as the fragments.
		ArrayList<ImageView> insPagination = new ArrayList<ImageView>();
		insPagination.add((ImageView)findViewById(R.id.page1));
		insPagination.add((ImageView)findViewById(R.id.page2));
		insPagination.add((ImageView)findViewById(R.id.page3));
		insPagination.add((ImageView)findViewById(R.id.page4));
		insPagination.add((ImageView)findViewById(R.id.page5));
		insPagination.add((ImageView)findViewById(R.id.page6));
		insPagination.add((ImageView)findViewById(R.id.page7));
		return insPagination;
	}
	
    @Override
    public void onStart() {
        super.onStart();
    	trackScreen("After accident (car) screen");
    }
}
