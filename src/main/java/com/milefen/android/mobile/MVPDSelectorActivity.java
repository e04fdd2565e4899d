package com.milefen.android.mobile;

import android.os.Bundle;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import app.analytics.Analytics;
import app.analytics.AnalyticsSink;
import app.dvr.dialog.LoginFragment;
import app.dvr.dialog.MvpdSelectionHost;
import app.dvr.dialog.MvpdSelectorFragment;
import app.guide.TvDataStore;

import f.m.b.d_2;
import f.m.b.q;

/**
 * Starts with MvpdSelectorFragment; picking an MVPD swaps in the login fragment and loads that
 * MVPD's login URL.
 */
public class MVPDSelectorActivity extends d_2 implements MvpdSelectionHost, AnalyticsSink {

    public LoginFragment mvpdPickerFragment;

    public MVPDSelectorActivity() {
        // Created once, so every selection reuses this same LoginFragment instance.
        mvpdPickerFragment = new LoginFragment();
    }

    @Override
    public void trackError(final String category, final String action, final String message) {
    }

    @Override
    public void trackEvent(final String category, final String action) {
        // Category and action are ignored: any tracked event syncs programs without forcing and
        // closes the activity.
        TvDataStore.sync(TvDataStore.DataType.PROGRAMS, false);
        finish();
    }

    @Override
    public void onMvpdSelected(Mvpd mvpd) {
        // The selection is logged before the fragment swap, so it is recorded even if the swap
        // throws.
        Analytics.logMvpdSelected(mvpd.getId());
        q fragmentManager = t();
        f.m.b.a transaction = new f.m.b.a(fragmentManager);
        transaction.g(R.id.fragment_container, mvpdPickerFragment);
        // add the transaction to the back stack under the picker's name
        if (!transaction.h_4) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = "MVPDpicker";
        transaction.c();
        // Runs after the commit is requested, on the shared instance.
        mvpdPickerFragment.loadLoginUrl(mvpd);
    }

    @Override
    public void setUserId(final String userId) {
        h.a.b.v.c.A(this, userId, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        q fragmentManager = t();
        f.m.b.a transaction = new f.m.b.a(fragmentManager);
        transaction.g(R.id.fragment_container, new MvpdSelectorFragment());
        transaction.c();
    }



}
