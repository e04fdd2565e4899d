/*
 * Opens the service's firebaseAuth page in a Custom Tab when the view is tapped, passing
 * ApiClient.authToken as the auth query parameter; the owning fragment supplies only the activity
 * the tab is launched from.
 */
package app.auth.browse;

import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import app.analytics.ApiClient;

public class BrowserAuthClickListener implements View.OnClickListener {
    public final RecordingsFragment owner;

    public BrowserAuthClickListener(RecordingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();

        tabsIntent.launchUrl(owner.getActivity(), Uri.parse("https://api.tvservice.example/firebaseAuth?auth=" + ApiClient.authToken));
    }
}
