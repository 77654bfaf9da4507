/*
 * Supplies a new LoginFragment as the content fragment for the shared login and registration base
 * activity.
 */
package nz.co.obretor.ondemand.ui.login;

import androidx.fragment.app.Fragment;

import d5.LoginFragment;

import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity;

public final class LoginActivity extends BaseLoginRegistrationActivity {
    @Override
    public Fragment createContentFragment() {
        return new LoginFragment();
    }
}
