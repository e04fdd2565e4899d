/*
 * Hosts the TV provider-selection flow. onCreate shows MvpdSelectorFragment in fragment_container.
 * Choosing a provider swaps in the shared LoginFragment with a back-stack entry and hands it the
 * chosen provider. The login result comes back through the LoginHost callbacks: success resyncs
 * programs, closes the activity and shows a toast naming the provider, and failure shows the
 * message in a toast.
 */
package com.milefen.android.androidtv;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Toast;

import com.obtera.milefen.common.model.Mvpd;
import com.milefen.android.R;

import app.analytics.Analytics;
import app.analytics.LoginHost;
import app.dvr.dialog.MvpdSelectionHost;
import app.guide.TvDataStore;
import app.login.LoginFragment;
import app.login.MvpdSelectorFragment;
import ui.util.ToastHelper;

/**
 * Provider picker. A successful login reaches it through onLoginSucceeded.
 */
public class MVPDSelectorActivity extends Activity implements MvpdSelectionHost, LoginHost {
    /**
     * One instance serves every selection, so each call to onMvpdSelected replaces the container
     * with this same fragment.
     */
    public LoginFragment loginFragment = new LoginFragment();

    @Override
    public void onLoginSucceeded(String channelId, String mvpdId) {
        // Success path: programs are resynced, the activity closes, and mvpdId is formatted into
        // the success message.
        TvDataStore.sync(TvDataStore.DataType.PROGRAMS, true);
        finish();
        ToastHelper.show(this, getString(R.string.successfully_added_provider, mvpdId), Toast.LENGTH_LONG);
    }

    @Override
    public void openProviderLogin(String mvpdId, String channelId, String loginUrl) {

    }

    @Override
    public void onMvpdSelected(Mvpd mvpd) {
        Analytics.logMvpdSelected(mvpd.getId());
        // Committing with state loss allows the swap after the activity state has been saved, but
        // that change is not restored with the state. Back returns to the picker through the
        // MVPDpicker entry.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, loginFragment)
                .addToBackStack("MVPDpicker")
                .commitAllowingStateLoss();

        loginFragment.setProvider(mvpd);
    }

    @Override
    public void onLoginFailed(String message) {
        ToastHelper.show(this, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, new MvpdSelectorFragment());
        ft.commitAllowingStateLoss();

    }

}
