/*
 * Shows the claim G screen, headed by the road_assistance string, in the shared claim_c layout: a
 * title, then a heading, bullet and red note, each through Html.fromHtml.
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

public class ClaimGFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the four ids set below are filled; any other view in claim_c keeps whatever text
        // the layout itself gives it.
        View view = inflater.inflate(R.layout.claim_c, null);

        ((TextView)view.findViewById(R.id.fragment_title)).setText(R.string.claim_g_);
        ((TextView)view.findViewById(R.id.bold_text)).setText(Html
                .fromHtml(getString(R.string.road_assistance)));
        ((TextView)view.findViewById(R.id.bullet1)).setText(Html
                .fromHtml(getString(R.string.claim_g_bullet_1)));
        ((TextView)view.findViewById(R.id.red_text1)).setText(Html
                .fromHtml(getString(R.string.claim_g_red_text_1)));

        return view;
    }
}
