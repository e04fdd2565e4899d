/*
 * Lets the user choose a TV provider and then log in to it. The provider picker fragment is shown
 * first. Choosing a provider swaps in the one LoginFragment made with the activity and loads that
 * provider's login URL. A back stack entry lets Back return from the login screen to the picker. A
 * successful login syncs programs and closes the screen, and a failed one shows its message as a
 * long toast.
 */
package com.milefen.android.mobile;

import android.os.Bundle;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import app.analytics.Analytics;
import app.analytics.LoginHost;
import app.dvr.dialog.LoginFragment;
import app.dvr.dialog.MvpdSelectionHost;
import app.dvr.dialog.MvpdSelectorFragment;
import app.guide.TvDataStore;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.widget.Toast;

import ui.util.ToastHelper;

public class MVPDSelectorActivity extends FragmentActivity implements MvpdSelectionHost, LoginHost {

    /**
     * Made once in the constructor and reused for every provider selection.
     */
    public LoginFragment providerLoginFragment;

    public MVPDSelectorActivity() {
        providerLoginFragment = new LoginFragment();
    }

    @Override
    public void openProviderLogin(final String mvpdId, final String channelId, final String loginUrl) {
    }

    @Override
    public void onLoginSucceeded(final String channelId, final String mvpdId) {
        // The channel and provider are ignored: any login syncs programs without forcing and
        // closes the activity.
        TvDataStore.sync(TvDataStore.DataType.PROGRAMS, false);
        finish();
    }

    @Override
    public void onMvpdSelected(Mvpd mvpd) {
        // The selection is logged by provider id before the login screen is shown.
        Analytics.logMvpdSelected(mvpd.getId());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, providerLoginFragment);
        // add the transaction to the back stack under the picker's name
        transaction.addToBackStack("MVPDpicker");
        // commit schedules the swap rather than running it at once, so the provider is handed to
        // the login fragment below, possibly before that fragment is attached.
        transaction.commit();
        providerLoginFragment.loadLoginUrl(mvpd);
    }

    @Override
    public void onLoginFailed(final String message) {
        // The failure message is shown as given, and the activity stays open so another attempt
        // can be made.
        ToastHelper.show(this, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a rotation the fragment manager has put back the screens shown before.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new MvpdSelectorFragment());
            transaction.commit();
        }
    }



}
