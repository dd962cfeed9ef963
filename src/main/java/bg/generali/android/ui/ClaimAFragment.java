/*
 * Builds a static claim-instructions screen. onCreateView inflates claim_a and fills a title,
 * seven bullets and two red notes from string resources. Every string except the title goes
 * through Html.fromHtml, so markup in those strings shows as styled text.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

public class ClaimAFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root, the layout root's XML layout parameters are dropped and attaching is
        // left to the fragment manager, which adds the returned view; container goes unused.
        View view = inflater.inflate(R.layout.claim_a, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_a_);
        ((TextView)view.findViewById(R.id.claim_a_bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_1)));
        ((TextView)view.findViewById(R.id.claim_a_bullet2)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_2_and_3)));
        ((TextView)view.findViewById(R.id.claim_a_bullet3)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_2_and_3)));
        ((TextView)view.findViewById(R.id.claim_a_bullet4)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_4)));
        ((TextView)view.findViewById(R.id.claim_a_bullet5)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_5)));
        ((TextView)view.findViewById(R.id.claim_a_bullet6)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_6)));
        ((TextView)view.findViewById(R.id.claim_a_bullet7)).setText(Html
                .fromHtml(getString(R.string.claim_a_bullet_7)));
        ((TextView)view.findViewById(R.id.claim_a_red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_a_red_text_1)));
        ((TextView)view.findViewById(R.id.claim_a_red_text2)).setText(Html
                .fromHtml(getString(R.string.claim_a_red_text_2)));

        return view;
    }

}
