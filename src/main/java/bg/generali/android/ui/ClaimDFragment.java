/*
 * Shows the claim D instructions by reusing the claim_c layout. Its title, bold heading, single
 * bullet and red note are filled with claim D strings, the last three through Html.fromHtml.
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

public class ClaimDFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reusing claim_c means this screen depends on that layout keeping the fragment_title,
        // bold_text, bullet1 and red_text1 ids as TextViews.
        View view = inflater.inflate(R.layout.claim_c, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_d_);
        ((TextView)view.findViewById(R.id.bold_text)).setText(Html
                .fromHtml(getString(R.string.malicious_acts_of_third_parties_including_explosions_and_arson)));
        ((TextView)view.findViewById(R.id.bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_d_bullet_1)));
        ((TextView)view.findViewById(R.id.red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_d_red_text_1)));

        return view;
    }
}
