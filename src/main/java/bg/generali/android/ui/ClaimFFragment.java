/*
 * Shows the claim F screen, headed by the natural_disasters string. It fills the shared claim_c
 * layout's title, heading, bullet and red note, with the last three parsed as HTML.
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

public class ClaimFFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.claim_c, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_f_);
        ((TextView)view.findViewById(R.id.bold_text)).setText(Html
                .fromHtml(getString(R.string.natural_disasters)));
        ((TextView)view.findViewById(R.id.bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_f_bullet_1)));
        ((TextView)view.findViewById(R.id.red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_f_red_text_1)));

        return view;
    }
}
