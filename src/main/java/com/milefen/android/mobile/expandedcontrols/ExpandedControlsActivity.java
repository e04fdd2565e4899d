/*
 * Shows the Cast framework's expanded controller screen with a cast route button in its options
 * menu. On creation it reads the media info held by the CastHelper singleton. When that info is
 * present, it reads the channelId string from its custom data and prints the stack trace if the
 * key is missing.
 */
package com.milefen.android.mobile.expandedcontrols;

import android.os.Bundle;
import android.view.Menu;

import com.milefen.android.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    public MediaInfo mediaInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mediaInfo = CastHelper.getInstance().getMediaInfo();
        if (mediaInfo != null) {
            try {
                JSONObject customData = mediaInfo.getCustomData();
                String channelId = customData.getString("channelId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // This binds the menu item inflated on the line above to the Cast route picker, so it must
        // come after the inflate.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
