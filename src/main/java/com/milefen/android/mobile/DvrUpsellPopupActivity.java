/*
 * Shows the DVR upsell fragment under a toolbar with the app name and logo, plus a skip menu
 * action that closes the screen.
 */
package com.milefen.android.mobile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.milefen.android.R;

import app.dvr.dialog.DvrUpsellFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class DvrUpsellPopupActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dvr_upsell_popup_activity);

        // When the activity is recreated, the fragment manager restores the fragment itself;
        // adding it again here would put a second copy on screen.
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, new DvrUpsellFragment());
            // commit right away, without adding the transaction to the back stack
            transaction.commitNow();
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        toolbar.setNavigationIcon(R.drawable.actionbar_logo);

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dvr_upsell_menu, menu);

        // Returning true makes the inflated menu, with its skip action, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the skip action does anything, but every item returns true and so is reported as
        // handled.
        if (id == R.id.action_skip) {
            finish();
            invalidateOptionsMenu();
        }
        return true;
    }


}
