/*
 * Shows the first after-damage step as a static screen: a title, a step image and an
 * HTML-formatted text, all filled from resources each time the view is created.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bg.generali.android.R;

public class AfterDamageStep1Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The step text is parsed with Html.fromHtml, so its markup is shown as styled text rather
		// than as raw tags.
		View layout = inflater.inflate(R.layout.after_damage_step_1, null);
		((TextView) layout.findViewById(R.id.fragment_title))
				.setText(R.string.after_damage);
		((ImageView) layout.findViewById(R.id.after_damage_image))
				.setBackgroundResource(R.drawable.step_1);
		((TextView) layout.findViewById(R.id.title_text))
				.setText(R.string._1_secure_site_of_damage);
		((TextView) layout.findViewById(R.id.bullets))
				.setText(Html.fromHtml(getString(R.string.after_damage_step_1_text)));

		return layout;
	}
}
