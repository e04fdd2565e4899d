/*
 * Shows a WebView with the marketing page and a button that opens the account page in a Custom
 * Tab.
 */
package app.dvr.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.milefen.android.R;

import app.analytics.ApiClient;

/**
 * The DVR offer shown once after sign-in to a user without a DVR plan: the free-trial page and a
 * button that opens the account page, where the plan is taken.
 */
public class DvrUpsellFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.free_trial_signup_fragment, container, false);
        ((WebView) view.findViewById(R.id.marketing_message)).loadUrl("https://api.tvservice.example/free_trial.html");
        view.findViewById(R.id.startTrial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time with ApiClient.authToken as its auth parameter,
                // so it uses the token current when the button is pressed.
                new CustomTabsIntent.Builder().build().launchUrl(getActivity(),
                        Uri.parse("https://api.tvservice.example/firebaseAuth?auth=" + ApiClient.authToken));
            }
        });
        return view;
    }
}
