/*
 * Builds the claim_c instruction screen: a title, then a bold heading, one bullet and one red
 * note. The heading, bullet and note come from string resources parsed with Html.fromHtml.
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

public class ClaimCFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The D, E, F and G claim fragments inflate this same layout, so renaming or removing its
        // ids breaks them too.
        View view = inflater.inflate(R.layout.claim_c, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_c_);
        ((TextView)view.findViewById(R.id.bold_text)).setText(Html
                .fromHtml(getString(R.string.damage_on_parking_lot)));
        ((TextView)view.findViewById(R.id.bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_c_bullet_1)));
        ((TextView)view.findViewById(R.id.red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_c_red_text_1)));

        return view;
    }
}
