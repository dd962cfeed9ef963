/*
 * Shows the claim E screen, headed by the fire string, through the shared claim_c layout. The
 * title is set by resource id; the heading, bullet and red note go through Html.fromHtml.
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

public class ClaimEFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a root, so the fragment framework attaches the returned view and the
        // layout root's XML layout parameters are not applied.
        View view = inflater.inflate(R.layout.claim_c, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_e_);
        ((TextView)view.findViewById(R.id.bold_text)).setText(Html
                .fromHtml(getString(R.string.fire)));
        ((TextView)view.findViewById(R.id.bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_e_bullet_1)));
        ((TextView)view.findViewById(R.id.red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_e_red_text_1)));

        return view;
    }
}
