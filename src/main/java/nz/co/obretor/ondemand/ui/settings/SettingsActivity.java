/*
 * Shows a SettingsFragment inside the home layout's container, with the window background forced
 * to white.
 */
package nz.co.obretor.ondemand.ui.settings;

import android.graphics.Color;
import android.os.Bundle;

import g5.SettingsFragment;

import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu;

public final class SettingsActivity extends BaseActivityWithMenu {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing one and a second replace would discard it. commitAllowingStateLoss
        // does not throw if state was already saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_activity_container, new SettingsFragment())
                .commitAllowingStateLoss();
        }
    }
}
