/*
 * Presents a year-of-birth picker bounded by the server's year. On first attach it seeds the view
 * state with the initial year, or Empty when there is none. refresh saves the year from a Valid
 * state as the profile field.
 */
package nz.co.obretor.ondemand.profile;

import java.util.Calendar;

import nz.co.obretor.ondemand.OnDemandApp;

public final class YearOfBirthPresenter extends app.profile.ui.ProfileFieldPresenter<YearOfBirthViewState, nz.co.obretor.ondemand.profile.YearOfBirthPresenter, ProfileField.YearOfBirth> {
    public final Integer initialYear;
    /**
     * Both bounds are fixed at construction, so they do not move if the server time changes later.
     */
    public final int minYear;
    public final int maxYear;

    @Override
    public final void refresh() {
        // Only a Valid state carries a year; Empty or any other state leaves the field unchanged.
        YearOfBirthViewState.Valid saved = null;
        Object state = this.getViewState();
        if (state instanceof YearOfBirthViewState.Valid) {
            saved = ((YearOfBirthViewState.Valid) state);
        }
        if (saved != null) {
            Integer year = saved.getYear();
            this.updateField(new ProfileField.YearOfBirth(year));
        }
    }

    @Override
    public final void onViewAttached() {
        super.onViewAttached();
        // Seeding only on first attach keeps a year the user picked when the view attaches again.
        if (this.isFirstAttach()) {
            io.reactivex.subjects.BehaviorSubject<YearOfBirthViewState> subject = this.getViewStateSubject();
            YearOfBirthViewState state;
            if (this.initialYear != null) {
                int year = this.initialYear.intValue();
                state = new YearOfBirthViewState.Valid(year);
            } else {
                state = YearOfBirthViewState.Empty.INSTANCE;
            }

            subject.onNext(state);
        }

    }

    public YearOfBirthPresenter(Integer initialYear, boolean restrictToChildren) {
        super();
        this.initialYear = initialYear;

        // Year bounds come from the server's clock, not the device's.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(OnDemandApp.Companion.getShared().getServerTime());

        // For server year Y, the range is Y-100 to Y, or Y-100 to Y-13 with restrictToChildren.
        int currentYear = calendar.get(Calendar.YEAR);
        this.minYear = currentYear - 100;
        this.maxYear = restrictToChildren ? currentYear - 13 : currentYear;

    }

}
