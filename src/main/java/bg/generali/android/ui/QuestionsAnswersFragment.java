/*
 * Shows a fixed list of nine questions and answers. Each one is read from a string resource and
 * parsed as HTML into its own TextView when the view is created.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

public class QuestionsAnswersFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // There is no state and no click handling; all content is set here. Adding a question
        // needs another view id in the layout and a matching setText line below.
        View layout = inflater.inflate(R.layout.questions_answers, null);

        ((TextView) layout.findViewById(R.id.fragment_title))
                .setText(R.string.questions_answers);

        ((TextView) layout.findViewById(R.id.qa1)).setText(Html.fromHtml(getString(R.string.question_1)));
        ((TextView) layout.findViewById(R.id.qa2)).setText(Html.fromHtml(getString(R.string.question_2)));
        ((TextView) layout.findViewById(R.id.qa3)).setText(Html.fromHtml(getString(R.string.question_3)));
        ((TextView) layout.findViewById(R.id.qa4)).setText(Html.fromHtml(getString(R.string.question_4)));
        ((TextView) layout.findViewById(R.id.qa5)).setText(Html.fromHtml(getString(R.string.question_5)));
        ((TextView) layout.findViewById(R.id.qa6)).setText(Html.fromHtml(getString(R.string.question_6)));
        ((TextView) layout.findViewById(R.id.qa7)).setText(Html.fromHtml(getString(R.string.question_7)));
        ((TextView) layout.findViewById(R.id.qa8)).setText(Html.fromHtml(getString(R.string.question_8)));
        ((TextView) layout.findViewById(R.id.qa9)).setText(Html.fromHtml(getString(R.string.question_9)));


        return layout;
    }
}
