/*
 * Settings menu screen with four entries, each opening its own screen. A click builds a new
 * fragment, gives it this fragment's host, and asks that host to show it, so the opened screen
 * navigates through the same host. Each resume sends a settings screen view to analytics.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A fresh fragment is built on every click, so nothing from an earlier visit carries over into
     * the new screen.
     */
    private void openQuestionsAnswers() {
        QuestionsAnswersFragment questionsAnswersFragment = new QuestionsAnswersFragment();
        questionsAnswersFragment.setHost(host);
        host.showFragment(questionsAnswersFragment);
    }

    private void openDeviceSafeUsage() {
        DeviceSafeUsageFragment safeUsageFragment = new DeviceSafeUsageFragment();
        safeUsageFragment.setHost(host);
        host.showFragment(safeUsageFragment);
    }

    private void openHelp() {
        HelpFragment helpFragment = new HelpFragment();
        helpFragment.setHost(host);
        host.showFragment(helpFragment);
    }

    private void openLanguage() {
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.setHost(host);
        host.showFragment(languageFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, null);

        ((TextView)rootView.findViewById(R.id.fragment_title)).setText(R.string.settings);
        // onClick maps each of these four ids to its open method; clicks from any other id fall
        // through the switch and are ignored.
        rootView.findViewById(R.id.help).setOnClickListener(this);
        rootView.findViewById(R.id.language).setOnClickListener(this);
        rootView.findViewById(R.id.device_safe_usage).setOnClickListener(this);
        rootView.findViewById(R.id.questionsAnswersButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // Sent on every resume, so returning from one of the sub-screens counts as a new view.
        super.onResume();
        ((BaseActivity) getActivity()).trackScreen("Settings screen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help:
                openHelp();
                break;
            case R.id.language:
                openLanguage();
                break;
            case R.id.device_safe_usage:
                openDeviceSafeUsage();
                break;
            case R.id.questionsAnswersButton:
                openQuestionsAnswers();
                break;
        }
    }
}
