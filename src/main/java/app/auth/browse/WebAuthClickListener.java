package app.auth.browse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.analytics.ApiClient;

/**
 * Opens the firebaseAuth page in a Custom Tab with ApiClient.authToken as the auth parameter;
 * wired to the trial-over sign-up button.
 */
public class WebAuthClickListener implements View.OnClickListener {
    public final RecordingsFragment owner;

    public WebAuthClickListener(RecordingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intentBuilder =
                new Intent(Intent.ACTION_VIEW);
        f.d.a.a builder = new f.d.a.a();

        // Begin customizing
        if (!intentBuilder.hasExtra("android.support.customtabs.extra.SESSION")) {
            // A null SESSION binder marks the intent as a Custom Tabs intent without a bound
            // session.
            Bundle bundle = new Bundle();
            bundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intentBuilder.putExtras(bundle);
        }
        intentBuilder.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        // The toolbar color is added only when builder.a is non-null.
        Integer colorScheme = builder.a;
        Bundle bundle = new Bundle();
        if (colorScheme != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorScheme);
        }

        intentBuilder.putExtras(bundle);


        // End intent-builder customization
        f.d.a.j_2 tabsIntent = new f.d.a.j_2(intentBuilder, null);

        // Begin tabsIntent.intent customization
        tabsIntent.a_4.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
        // End tabsIntent.intent customization

        tabsIntent.a(owner.getActivity(), Uri.parse("https://api.tvservice.example/firebaseAuth?auth=" + ApiClient.authToken));
    }
}
