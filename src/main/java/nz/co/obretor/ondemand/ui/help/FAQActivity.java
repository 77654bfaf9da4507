/*
 * Shows the FAQ screen: inflates the home layout, paints the window white and places a FaqFragment
 * into the home container.
 */
package nz.co.obretor.ondemand.ui.help;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import b5.FaqFragment;

import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu;

public final class FAQActivity extends BaseActivityWithMenu {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        this.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_activity_container, new FaqFragment()).commit();
        }

    }
}
