/*
 * Shows the help screen, with its two help points rendered from string resources that contain
 * HTML.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

/**
 * Fragment that shows the help screen
 *
 */
public class HelpFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title and contents are set in code, and the two help points go through Html.fromHtml
		// so their markup shows as styled text.
		View view = inflater.inflate(R.layout.help, null);
		
		((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.help);
		((TextView)view.findViewById(R.id.point_1_content)).setText(Html.fromHtml(getString(R.string.help_point_1_content)));
		((TextView)view.findViewById(R.id.point_2_content)).setText(Html.fromHtml(getString(R.string.help_point_2_content)));	
		
		return view;
	}
	
}
