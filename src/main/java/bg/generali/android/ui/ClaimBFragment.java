/*
 * Builds the claim_b instruction screen by inflating that layout and setting a title, two bullets
 * and two red notes. The bullets and notes go through Html.fromHtml, so their markup renders as
 * styled text.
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

public class ClaimBFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.claim_b, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_b_);
        ((TextView)view.findViewById(R.id.claim_b_bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_b_bullet_1_and_2)));
        ((TextView)view.findViewById(R.id.claim_b_bullet2)).setText(Html
                .fromHtml(getString(R.string.claim_b_bullet_1_and_2)));
        ((TextView)view.findViewById(R.id.claim_b_red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_b_red_text_1)));
        ((TextView)view.findViewById(R.id.claim_b_red_text2)).setText(Html
                .fromHtml(getString(R.string.claim_b_red_text_2)));

        return view;
    }
}
