/*
 * Hosts the video section: a bottom navigation bar that swaps child fragments inside R.id.content,
 * and a rating prompt built into the layout. The prompt's accept and dismiss decisions are logged
 * to analytics before the default handling runs. The channel browser is created once with this
 * fragment and reused each time Live TV is picked, while each DVR pick creates a new
 * RecordingsFragment. onCreateView puts the channel browser in place before any tab is chosen.
 */
package app.auth.browse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.ApiClient;

import com.milefen.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.mediavrog.irr.DefaultOnUserActionListener;
import net.mediavrog.irr.DefaultRuleEngine;
import net.mediavrog.irr.IntegratedRatingRequestLayout;
import net.mediavrog.irr.IrrLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTabFragment extends Fragment {
    public static final int DEFAULT_TAB = 0;

    public BottomNavigationView bottomNav;
    /**
     * Created in the constructor and kept for this fragment's lifetime, so picking Live TV again
     * reattaches this same instance.
     */
    public ChannelBrowserFragment contentFragment;

    public VideoTabFragment() {
        contentFragment = new ChannelBrowserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_tab_fragment, container, false);

        final IrrLayout ratingWidget = view.findViewById(R.id.rating_widget);
        // Both decisions log the same event name, told apart by the action property and carrying
        // the prompt's state as a string.
        ratingWidget.setOnUserDecisionListener(new DefaultRuleEngine.DefaultOnUserDecisionListener() {
            @Override
            public void onAccept(Context context, IntegratedRatingRequestLayout.State state) {
                String stateString = state.toString();

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("state", stateString);
                    properties.put("action", "accept");
                    Analytics.logEvent("review_prompt_user_action", properties);
                } catch (JSONException e) {
                }
                // This runs whether or not the event was logged, because a JSONException above is
                // swallowed.
                super.onAccept(context, state);
            }

            @Override
            public void onDismiss(Context context, IntegratedRatingRequestLayout.State state) {
                String stateString = state.toString();

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("state", stateString);
                    properties.put("action", "dismiss");
                    Analytics.logEvent("review_prompt_user_action", properties);
                } catch (JSONException e) {
                }
                super.onDismiss(context, state);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The feedback link gets ApiClient.authToken appended as an auth query parameter,
                // with the token read at the moment this thread runs.
                ratingWidget.setOnUserActionListener(new DefaultOnUserActionListener(null, getString(R.string.link_feedback) + "?auth=" + ApiClient.authToken));
            }
        }).start();

        bottomNav = view.findViewById(R.id.bottom_navigation);

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true shows the tapped item as selected. The guide and unknown items
                // return false, so the selection stays where it was. Live TV and DVR swap the
                // content: the channel list or the DVR.
                switch (item.getItemId()) {
                    case R.id.tab_livetv:
                        getChildFragmentManager().beginTransaction().replace(R.id.content, contentFragment).commit();
                        return true;

                    case R.id.tab_dvr:
                        getChildFragmentManager().beginTransaction().replace(R.id.content, new RecordingsFragment()).commit();
                        return true;

                    case R.id.tab_guide:
                        return false;

                    // Movies, series and playlist are marked as selected but leave the shown
                    // content as it was.
                    case R.id.tab_movies:
                    case R.id.tab_series:
                    case R.id.tab_playlist:
                        return true;

                    default:
                        return false;
                }
            }
        });

        androidx.fragment.app.FragmentManager manager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

        // This is committed on every view creation, so a recreated view always starts on the
        // channel browser.
        transaction.replace(R.id.content, contentFragment);
        transaction.commit();
        return view;
    }
}
