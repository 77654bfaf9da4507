/*
 * Reuses the generic profile field presenter for gender, adding no behaviour.
 */
package nz.co.obretor.ondemand.profile;

public final class GenderPresenter extends app.profile.ui.ProfileFieldPresenter<app.profile.ui.ViewState, nz.co.obretor.ondemand.profile.GenderPresenter, ProfileField.Gender> {
}
