/*
 * Supplies a new NotificationSplashFragment whenever the shared login and registration base
 * activity asks for its content fragment.
 */
package nz.co.obretor.ondemand.ui.login;

import androidx.fragment.app.Fragment;

import d5.NotificationSplashFragment;

import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity;

public final class NotificationSplashActivity extends BaseLoginRegistrationActivity {
    @Override
    public Fragment createContentFragment() {
        return new NotificationSplashFragment();
    }
}
