/*
 * Base screen that pages through fragments supplied by a subclass. A row of pagination dots, also
 * supplied by the subclass, highlights the current page, and back and next arrows step one page at
 * a time. onCreate builds the pager from getFragments, and the adapter reads that same list. On
 * recreation, onCreate reapplies the saved language preference and restores the UserAuthentication
 * instance that onSaveInstanceState stored. trackScreen passes screen names to the analytics
 * tracker.
 */
package bg.generali.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import bg.generali.android.R;
import bg.generali.android.data.AnalyticsTracker;
import bg.generali.android.data.UserAuthentication;
import bg.generali.android.ui.util.LocaleManager;

import java.util.ArrayList;

public abstract class PagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ArrayList<Fragment> fragments;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;

	private ArrayList<ImageView> paginationDots;

	private AnalyticsTracker tracker;

	public abstract ArrayList<Fragment> getFragments();

	public abstract ArrayList<ImageView> getPaginationDots();

	/**
	 * Gives the dot at the given position the selected background and every other dot the plain
	 * one. A position past the last dot leaves none highlighted.
	 */
	private void highlightPage(int position) {
		for (int i = 0; i < paginationDots.size(); i++) {
			if (i == position) {
				paginationDots.get(i).setBackgroundResource(R.drawable.pagination_select);
			} else {
				paginationDots.get(i).setBackgroundResource(R.drawable.pagination);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		highlightPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void trackScreen(String screenName) {
		tracker.sendScreen(screenName);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_arrow:
			// The arrows stop at the ends instead of wrapping: back does nothing on page 0, and
			// next does nothing on the last page.
			if (pager.getCurrentItem() <= 0)
				return;
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		case R.id.next_arrow:
			if (pager.getCurrentItem() + 1 >= fragments.size())
				return;
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		}
	}

	private class PagerFragmentAdapter extends FragmentPagerAdapter {

		public PagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		tracker = AnalyticsTracker.getInstance(this);
		// Runs only on recreation. It applies the stored language, which defaults to 1 when unset,
		// and makes the UserAuthentication saved in onSaveInstanceState the shared instance again,
		// bound to this activity.
		if (savedInstanceState != null) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

			int lang = preferences.getInt(this.getString(R.string.pref_language), 1);
			LocaleManager.getInstance().setLanguage(this, lang, false);
			UserAuthentication.setInstance((UserAuthentication) savedInstanceState.getParcelable("userInfo"));
			UserAuthentication.getInstance(this).setContext(this);
		}
		paginationDots = getPaginationDots();

		// Needs at least one dot. The first dot is marked here because the page-change listener is
		// attached only later, in this method.
		paginationDots.get(0).setBackgroundResource(R.drawable.pagination_select);

		fragments = getFragments();

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		findViewById(R.id.back_arrow).setOnClickListener(this);
		findViewById(R.id.next_arrow).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shared UserAuthentication so onCreate can restore it after recreation.
		outState.putParcelable("userInfo", UserAuthentication.getInstance(this));
	}
}
