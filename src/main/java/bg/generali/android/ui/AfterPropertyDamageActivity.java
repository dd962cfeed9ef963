/*
 * Supplies the pager screen with three step pages, hides the layout's last four pagination dots so
 * only three show, and reports its screen to the tracker on each start.
 */
package bg.generali.android.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import bg.generali.android.R;

import java.util.ArrayList;

public class AfterPropertyDamageActivity extends PagerActivity {

    @Override
    public ArrayList<Fragment> getFragments() {

        ArrayList<Fragment> alFragments = new ArrayList<Fragment>();
        alFragments.add(new AfterDamageStep1Fragment());
        alFragments.add(new AfterDamageStep2Fragment());
        // The third page is AfterDamageStep3Fragment, not a repeat of the first step.
        alFragments.add(new AfterDamageStep3Fragment());

        return alFragments;
    }

    @Override
    public ArrayList<ImageView> getPaginationDots() {
        
        // The shared layout holds seven dots; dots four to seven are set GONE so the visible dots
        // match the three pages.
        findViewById(R.id.page4).setVisibility(View.GONE);
        findViewById(R.id.page5).setVisibility(View.GONE);
        findViewById(R.id.page6).setVisibility(View.GONE);
        findViewById(R.id.page7).setVisibility(View.GONE);
        
        // Only the three visible dots are returned, so the number of dots equals the number of
        // pages.
        ArrayList<ImageView> insPagination = new ArrayList<ImageView>();
        insPagination.add((ImageView)findViewById(R.id.page1));
        insPagination.add((ImageView)findViewById(R.id.page2));
        insPagination.add((ImageView)findViewById(R.id.page3));
        
        return insPagination;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        trackScreen("After registered claim screen");

    }
    
    

}
