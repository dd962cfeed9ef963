/*
 * Static screen that shows a title and formatted safe-usage text from string resources, with no
 * stored state or navigation.
 */
package bg.generali.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bg.generali.android.R;

public class DeviceSafeUsageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.device_safe_usage, null);
        TextView fragment_title = (TextView) v.findViewById(R.id.fragment_title);
        fragment_title.setText(R.string.device_safe_usage);
        TextView description = (TextView) v.findViewById(R.id.device_safe_usage_text);
        // Html.fromHtml turns the markup in the string resource into styled text for the TextView.
        description.setText(Html.fromHtml(getString(R.string.device_safe_usage_text)));
        return v;
    }
}
