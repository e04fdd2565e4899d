/*
 * Opens the same firebaseAuth page as BrowserAuthClickListener in a Custom Tab, with
 * ApiClient.authToken as the auth parameter, launched from the owning fragment's activity.
 */
package app.auth.browse;

import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import app.analytics.ApiClient;

public class WebAuthClickListener implements View.OnClickListener {
    public final RecordingsFragment owner;

    public WebAuthClickListener(RecordingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CustomTabsIntent tabsIntent = new CustomTabsIntent.Builder().build();

        tabsIntent.launchUrl(owner.getActivity(), Uri.parse("https://api.tvservice.example/firebaseAuth?auth=" + ApiClient.authToken));
    }
}
