/*
 * Configures the office list for branches: the header, the details title and the screen title come
 * from branch string resources, and each resume reports the branch screen to the activity's screen
 * tracking.
 */
package bg.generali.android.ui;

import bg.generali.android.R;

/**
 * Supplies branch-specific resources to OfficeListFragment. getDetailsTitleRes returns a string
 * resource id.
 */
public class BranchesFragment extends OfficeListFragment
{
	@Override
	public int getHeaderTextRes()
	{
		return R.string.branches_according_to_the_distance;
	}

	@Override
	public int getDetailsTitleRes()
	{
		return R.string.branch_details;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.generali_branches;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		((BaseActivity) getActivity()).trackScreen("Branches screen");
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}
}
