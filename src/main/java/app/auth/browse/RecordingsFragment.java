/*
 * Builds the DVR screen each time the fragment resumes. onCreateView returns only an empty
 * FrameLayout, and onResume asks ServerApi for the user and fills that frame from the answer. A
 * user with a DVR plan gets a search bar, a three-tab pager of recordings pages and quota views; a
 * user whose trial is used gets the trial-over page; anyone else, a null user included, gets the
 * free trial signup page. The last user is kept in the user field, so a repeated answer with the
 * same DVR plan and quota leaves the built view in place.
 */
package app.auth.browse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.ServerApi;
import app.analytics.ResultListener;
import app.dvr.dialog.SeriesSuggestionBinder;
import app.dvr.dialog.SearchKeyListener;
import app.dvr.dialog.SearchSuggestionListener;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.util.view.SearchInputView;
import com.obtera.milefen.common.model.User;
import com.milefen.android.R;
import com.milefen.android.mobile.browser.SeriesRecordingsBrowserFragment;
import com.milefen.android.mobile.browser.UpcomingRecordingsBrowserFragment;
import com.google.android.material.tabs.TabLayout;

public class RecordingsFragment extends Fragment {
    public FrameLayout container;
    /**
     * Holds the user from the last successful fetch. It is null before the first answer and is
     * compared with each new answer to decide whether to rebuild.
     */
    public User user = null;
    /**
     * These quota views are set only when the DVR layout is built and stay null otherwise; nothing
     * in this class fills them.
     */
    public ProgressBar progressBar;
    public TextView usedText, upgradeText, fullDvrText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An empty holder, because what it shows depends on the user that onResume fetches.
        this.container = new FrameLayout(getActivity());
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();

        final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Fetching on every resume, not once in onCreate, means a change to the user's plan is
        // picked up whenever the screen comes back to the front.
        ServerApi.fetchUser(new ResultListener() {
            @Override
            public void onFailure(String message) {
                // On failure the current content stays as it is and only a toast is shown.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                // The answer can come after the DVR tab was left; the fragment is gone then.
                if (!isAdded()) {
                    return;
                }
                User already = RecordingsFragment.this.user;
                User user = (User) result;

                // Example: a user with a DVR plan and 36000 quota seconds who comes back with the
                // same values keeps the existing pager and its tab state. A changed quota, or a
                // plan gained or lost, rebuilds the view.
                if (already != null && user != null && already.isHasDvrPlan() && user.isHasDvrPlan() &&
                        already.getRecordingQuotaSeconds() == user.getRecordingQuotaSeconds()) {
                    RecordingsFragment.this.user = user;
                    return;
                }
                // Old content is cleared before any branch adds a view, so the frame holds only
                // the newly built layout.
                container.removeAllViews();
                // Stored even when null, so the next answer is compared against this one.
                RecordingsFragment.this.user = user;


                if (user != null && user.isHasDvrPlan()) {
                    // Inflated with no parent; FrameLayout.addView gives it default layout params
                    // further down.
                    @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dvr_fragment, null, false);

                    FloatingSearchView searchView = view.findViewById(R.id.floating_search_view);

                    FragmentActivity activity = getActivity();
                    ((SearchInputView) searchView.findViewById(R.id.search_bar_text))
                            .setOnSearchKeyListener(new SearchKeyListener(activity));
                    searchView.setOnQueryChangeListener(new SearchSuggestionListener(searchView));
                    searchView.setOnBindSuggestionCallback(new SeriesSuggestionBinder(activity));


                    ViewPager viewPager = view.findViewById(R.id.viewpager);
                    // The pages are children of this fragment through getChildFragmentManager, so
                    // they follow its lifecycle. The adapter also gets this fragment so it can
                    // read the tab titles.
                    viewPager.setAdapter(new TabPagerAdapter(RecordingsFragment.this, getChildFragmentManager()));

                    TabLayout tabLayout = view.findViewById(R.id.tabs);
                    // Links the tabs to the pager and takes the tab labels from getPageTitle.
                    tabLayout.setupWithViewPager(viewPager);

                    // DVR quota views.
                    container.addView(view);
                    // Tapping the quota area opens the auth page in a Custom Tab.
                    view.findViewById(R.id.capacity_used_layout).setOnClickListener(
                            new BrowserAuthClickListener(RecordingsFragment.this));
                    progressBar = view.findViewById(R.id.capacity_used_progressbar);
                    usedText = view.findViewById(R.id.capacity_used_textview);
                    upgradeText = view.findViewById(R.id.click_to_upgrade_textview);
                    fullDvrText = view.findViewById(R.id.full_dvr_textview);
                } else if (user != null && user.isTrialUsed()) {
                    if (user.isTrialUsed()) {
                        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.free_trial_signup_fragment, null, false);
                        ((WebView) view.findViewById(R.id.marketing_message)).loadUrl("https://api.tvservice.example/free_trial_over.html");
                        Button startTrial = view.findViewById(R.id.startTrial);
                        startTrial.setText(R.string.sign_me_up);
                        startTrial.setOnClickListener(new WebAuthClickListener(RecordingsFragment.this));
                        container.addView(view);

                    }
                } else {
                    // Covers a null user and a user with no plan whose trial is unused.
                    @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.free_trial_signup_fragment, null, false);
                    ((WebView) view.findViewById(R.id.marketing_message)).loadUrl("https://api.tvservice.example/free_trial.html");
                    Button startTrial = view.findViewById(R.id.startTrial);
                    // Here the button keeps its label from the layout and opens the auth page
                    // through BrowserAuthClickListener.
                    startTrial.setOnClickListener(new BrowserAuthClickListener(RecordingsFragment.this));
                    container.addView(view);
                }
            }
        });
    }


    /**
     * Keeps the owning fragment for the tab titles. The pages are the recordings, the scheduled
     * recordings and the series recordings.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public Fragment fragment;

        public TabPagerAdapter(Fragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives recordings, 1 gives upcoming, and any other position gives the
            // series page; getCount limits positions to 0 through 2.
            switch (position) {
                case 0:
                    return new RecordingsBrowserFragment();
                case 1:
                    return new UpcomingRecordingsBrowserFragment();
                default:
                    return new SeriesRecordingsBrowserFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same 0, 1, other mapping as getItem. The strings are read through the
            // owning fragment because the adapter has no context of its own.
            return fragment.getString(position == 0 ? R.string.tab_recordings
                    : position == 1 ? R.string.tab_upcoming : R.string.tab_series_recordings);
        }
    }


}
