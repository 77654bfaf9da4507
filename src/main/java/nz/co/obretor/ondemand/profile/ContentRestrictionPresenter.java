/*
 * Drives a two-step content restriction picker. The age group chooser appears on first attach;
 * choosing preteenG moves to the PG question screen, and any other choice is saved as the profile
 * field at once. Back from the PG screen returns to the chooser instead of leaving.
 */
package nz.co.obretor.ondemand.profile;

public final class ContentRestrictionPresenter extends app.profile.ui.ProfileFieldPresenter<ChooseContentRestrictionViewState, nz.co.obretor.ondemand.profile.ContentRestrictionPresenter, ProfileField.ContentRestriction> {

    @Override
    public final boolean handleBack() {
        if (this.getViewState() == ChooseContentRestrictionViewState.SCREEN_ALLOW_PGR) {
            this.getViewStateSubject().onNext(ChooseContentRestrictionViewState.SCREEN_AGE_GROUP_CHOOSER);
            return true;
        } else {
            return super.handleBack();
        }
    }

    /**
     * Adult and preschool are final choices; the kids group goes on to the PG question.
     */
    public final void onRestrictionChosen(String restriction) {
        // The constant is compared first, so a null restriction is saved rather than throwing.
        if ("preteenG".equals(restriction)) {
            this.getViewStateSubject().onNext(ChooseContentRestrictionViewState.SCREEN_ALLOW_PGR);
        } else {
            this.updateField(new ProfileField.ContentRestriction(restriction));
        }
    }

    @Override
    public final void onViewAttached() {
        super.onViewAttached();
        if (this.isFirstAttach()) {
            this.getViewStateSubject().onNext(ChooseContentRestrictionViewState.SCREEN_AGE_GROUP_CHOOSER);
        }

    }
}
