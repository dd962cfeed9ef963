/*
 * Shows the second after-damage step by inflating its layout, filling the title texts from string
 * resources and rendering the bullet text as HTML with clickable links.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

public class AfterDamageStep2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.after_damage_step_2, null);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.after_damage);
        ((TextView) view.findViewById(R.id.title_text)).setText(R.string._2_who_to_contact);
        ((TextView) view.findViewById(R.id.title_text_2)).setText(R.string.generali_phone_359_2_92_67_222_);
        TextView text = (TextView) view.findViewById(R.id.bullets);
        text.setText(Html.fromHtml(getString(R.string.after_damage_step_2_text)));
        // Html.fromHtml turns anchors into link spans, but they only react to taps once
        // LinkMovementMethod is set; without it the links render as plain text.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
