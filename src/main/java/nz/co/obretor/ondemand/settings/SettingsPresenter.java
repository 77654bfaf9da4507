/*
 * Drives the TV settings screen. It emits SettingsOption states through the base presenter's
 * subject to record which option is selected and which item is focused, and it loads the FAQ list
 * from the API. Attaching the view starts the FAQ request and emits an FAQ state with no focus,
 * and detaching disposes that request. The questions field goes into the saved-state Bundle and
 * comes back from it under one key, which is why HtmlQuestion is Parcelable. emitLogout builds a
 * logout state from the last emitted state, so some state must already be in the subject.
 */
package nz.co.obretor.ondemand.settings;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import api.ApiClientProvider;

import config.BuildConfig;

import handlers.ErrorHandlers;
import handlers.QuestionsConsumer;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mainschedulers.MainSchedulers;

import nz.co.obretor.ondemand.base.BaseTVPresenter;
import nz.co.obretor.ondemand.tv.R;

import schedulerprovider.SchedulerProvider;

import subscription.Subscription;

import tvview.TvView;

public final class SettingsPresenter extends BaseTVPresenter {

    public static final int NO_OPTION = 0;

    /**
     * The FAQ questions, kept in the saved state.
     */
    public final ArrayList<HtmlQuestion> questions = new ArrayList<>();

    /**
     * Kept so the FAQ request can be disposed when the view detaches.
     */
    public Subscription faqSubscription;

    /**
     * State of the settings screen: which option is selected and which is focused.
     */
    public abstract static class SettingsOption {

        /* Properties */

        /** An identification of the option that is being selected */
        public final int selectedOptionId;

        /** Which item id is focused */
        public final int focusedOptionId;

        /* Constructors */

        private SettingsOption(int optionId, int focusedOptionId) {
            // These base fields back the default getters; each subclass passes the same values up
            // here, keeps its own copies and overrides the getters to return them.
            this.selectedOptionId = optionId;
            this.focusedOptionId = focusedOptionId;
        }

        /* Getters */

        public int getFocusedOptionId() {
            return this.focusedOptionId;
        }

        public int getSelectedOptionId() {
            return this.selectedOptionId;
        }

        /**
         * FAQ state: the selected id is always R.id.tvSettings_faq, and equality, hashing and
         * toString use only the focused id and the question list.
         */
        public static final class FaqOption extends SettingsOption {

            /** Which item id is focused */
            public final int focusedOptionId;

            /** The FAQ questions */
            public final List<HtmlQuestion> questions;

            /* Constructors */

            public FaqOption() {
                // Defaults the focus to the FAQ item itself, with an empty question list.
                this(R.id.tvSettings_faq, EmptyList.INSTANCE);
            }

            public FaqOption(final int focusedOptionId, final List<HtmlQuestion> questions) {
                super(R.id.tvSettings_faq, focusedOptionId);
                this.focusedOptionId = focusedOptionId;
                this.questions = questions;
            }

            // arguments whose bit is set in the mask take their default value
            public FaqOption(int focusedOptionId, List questions, int mask, DefaultConstructorMarker marker) {
                // For example, mask 3 sets both bits and gives the same state as the no-argument
                // constructor, while mask 2 keeps the given focus and empties the list.
                this((mask & 1) != 0 ? R.id.tvSettings_faq : focusedOptionId,
                    (mask & 2) != 0 ? EmptyList.INSTANCE : questions);
            }

            @Override
            public int getFocusedOptionId() {
                return this.focusedOptionId;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) return true;
                if (!(other instanceof FaqOption)) return false;

                FaqOption rhs = (FaqOption) other;

                // The question lists are compared by value, and Intrinsics.areEqual counts two
                // nulls as equal.
                if (this.focusedOptionId != rhs.focusedOptionId) return false;
                if (!Intrinsics.areEqual(this.questions, rhs.questions)) return false;
                return true;
            }

            @Override
            public int hashCode() {
                // The question list must not be null here, because its hashCode is called
                // directly.
                return this.focusedOptionId * 31 + this.questions.hashCode();
            }

            @Override
            public String toString() {
                return "FAQ(focusedOptionId=" + this.focusedOptionId + ", questions=" + this.questions + ")";
            }

        }

        /**
         * Contact state: the selected id is always R.id.tvSettings_contactUs, and only the focused
         * id takes part in equality and hashing.
         */
        public static final class ContactOption extends SettingsOption {

            /** Which item id is focused */
            public final int focusedOptionId;

            public ContactOption() {
                this(R.id.tvSettings_contactUs);
            }

            public ContactOption(final int focusedOptionId) {
                super(R.id.tvSettings_contactUs, focusedOptionId);
                this.focusedOptionId = focusedOptionId;
            }

            // arguments whose bit is set in the mask take their default value
            public ContactOption(int focusedOptionId, int mask, DefaultConstructorMarker marker) {
                // Only bit 1 is checked; when it is set, the focus defaults to the contact item
                // itself.
                this((mask & 1) != 0 ? R.id.tvSettings_contactUs : focusedOptionId);
            }

            @Override
            public int getFocusedOptionId() {
                return this.focusedOptionId;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) return true;
                if (!(other instanceof ContactOption)) return false;

                ContactOption rhs = (ContactOption) other;
                return this.focusedOptionId == rhs.focusedOptionId;
            }

            @Override
            public int hashCode() {
                return this.focusedOptionId;
            }

            @Override
            public String toString() {
                return "Contact(focusedOptionId=" + this.focusedOptionId + ")";
            }

        }

        /**
         * Logout state: unlike the other options, its selected id comes from the caller, so
         * emitLogout can keep whichever option was selected before. All four fields take part in
         * equality and hashing.
         */
        public static final class LogoutOption extends SettingsOption {

            /* Properties */

            /** The user's name to be used */
            public final String userName;

            /** Whether the logout has been confirmed */
            public final boolean hasConfirmed;

            /** Which item id is selected */
            public final int selectedOptionId;

            /** Which item id is focused */
            public final int focusedOptionId;

            /* Constructors */

            public LogoutOption(String userName, boolean hasConfirmed, final int selectedOptionId, final int focusedOptionId) {
                super(selectedOptionId, focusedOptionId);
                this.userName = userName;
                this.hasConfirmed = hasConfirmed;
                this.selectedOptionId = selectedOptionId;
                this.focusedOptionId = focusedOptionId;
            }

            // arguments whose bit is set in the mask take their default value
            public LogoutOption(String userName, boolean hasConfirmed, int selectedOptionId, int focusedOptionId,
                                int mask, DefaultConstructorMarker marker) {
                // Only bits 2 and 4 are checked: bit 2 defaults hasConfirmed to false and bit 4
                // defaults the selected id to the logout item, while userName and focusedOptionId
                // always pass through. For example, mask 6 with focus 5 gives (userName, false,
                // R.id.tvSettings_logout, 5).
                this(userName, (mask & 2) != 0 ? false : hasConfirmed,
                    (mask & 4) != 0 ? R.id.tvSettings_logout : selectedOptionId, focusedOptionId);
            }

            @Override
            public int getFocusedOptionId() {
                return this.focusedOptionId;
            }

            @Override
            public int getSelectedOptionId() {
                return this.selectedOptionId;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) return true;
                if (!(other instanceof LogoutOption)) return false;

                LogoutOption rhs = (LogoutOption) other;

                if (!Intrinsics.areEqual(this.userName, rhs.userName)) return false;
                if (this.hasConfirmed != rhs.hasConfirmed) return false;
                if (this.selectedOptionId != rhs.selectedOptionId) return false;
                return this.focusedOptionId == rhs.focusedOptionId;
            }

            @Override
            public int hashCode() {
                // userName must not be null, because its hashCode is called directly; the boolean
                // counts as 1 or 0 before the two ids are folded in with multiplier 31.
                int result = this.userName.hashCode() * 31 + (this.hasConfirmed ? 1 : 0);
                result = result * 31 + this.selectedOptionId;
                return result * 31 + this.focusedOptionId;
            }

            @Override
            public String toString() {
                return "Logout(userName=" + this.userName + ", hasConfirmed=" + this.hasConfirmed
                    + ", selectedOptionId=" + this.selectedOptionId + ", focusedOptionId=" + this.focusedOptionId + ")";
            }

        }

    }

    /* Overrides */

    @Override
    public void onViewAttached() {
        // Request the latest questions
        loadQuestions();
        // Focus -1 equals View.NO_ID, so no item starts focused. This state always carries an
        // empty list, because the request above runs on the io scheduler and its results arrive
        // later.
        getSubject().onNext(new SettingsOption.FaqOption(-1, EmptyList.INSTANCE));
    }

    @Override
    public void onViewDetached(final TvView view) {
        // Disposing keeps the FAQ request from delivering results after the view is gone; the null
        // check covers a presenter whose view was never attached.
        super.onViewDetached(view);
        // Remember to cancel subscription!
        if (faqSubscription != null) {
            faqSubscription.dispose();
        }
    }

    @Override
    public void onSaveState(Bundle state) {
        super.onSaveState(state);
        // An empty list is not written, so a later restore finds no key and leaves the current
        // list as it is.
        if (!questions.isEmpty()) {
            state.putParcelableArrayList("STATE_VIEW", questions);
        }
    }

    @Override
    public void onRestoreState(Bundle state) {
        super.onRestoreState(state);
        // The list contents are replaced only when the key holds a list; any exception while
        // reading is ignored and the list keeps its old contents.
        try {
            final ArrayList<HtmlQuestion> questions = state.getParcelableArrayList("STATE_VIEW");
            if (questions != null) {
                this.questions.clear();
                this.questions.addAll(questions);
            }
        } catch (Exception ex) {
        }
    }

    /* Functions */

    /**
     * Emits a logout state that keeps the current selected and focused options.
     *
     * @param userName the user name
     * @param hasConfirmed whether the logout has been confirmed
     */
    public void emitLogout(String userName, boolean hasConfirmed) {
        // The current value must already exist, as onViewAttached ensures by emitting first; the
        // new logout state copies its selected and focused ids, so the screen's position is kept.
        SettingsOption option = (SettingsOption) getSubject().getValue();
        getSubject().onNext(new SettingsOption.LogoutOption(userName, hasConfirmed, option.getSelectedOptionId(), option.getFocusedOptionId()));
    }

    /**
     * Requests the latest Frequently Asked Questions.
     */
    public void loadQuestions() {
        // The request runs on the io scheduler and its results come back on the main thread. The
        // response's FAQ list is flattened, each item is converted to HTML, and the items are
        // collected into one list that goes to QuestionsConsumer, while errors go to the shared
        // handler. The subscription is kept so that onViewDetached can dispose it.
        this.faqSubscription = ApiClientProvider.getInstance().api
            .getFaqs(BuildConfig.Companion.getLanguage())
            .subscribeOn(SchedulerProvider.io)
            .observeOn(MainSchedulers.getMain())
            .toObservable()
            .flatMapIterable(response -> response.getFaqs())
            .map(faq -> faq.toHtml())
            .toList()
            .subscribe(new QuestionsConsumer(this), ErrorHandlers.ERROR_HANDLER);
    }

    /**
     * One FAQ entry held as styled text; it is Parcelable so the question list can be stored in
     * the saved-state Bundle.
     */
    public static final class HtmlQuestion implements Parcelable {

        public final Spanned question;
        public final Spanned answer;

        public HtmlQuestion(Spanned question, Spanned answer) {
            this.question = question;
            this.answer = answer;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof HtmlQuestion)) return false;

            HtmlQuestion rhs = (HtmlQuestion) other;

            if (!Intrinsics.areEqual(this.question, rhs.question)) return false;
            if (!Intrinsics.areEqual(this.answer, rhs.answer)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Both parts must not be null, because their hashCode methods are called directly.
            return this.question.hashCode() * 31 + this.answer.hashCode();
        }

        @Override
        public String toString() {
            return "HtmlQuestion"
                + "(question=" + this.question + ", "
                + "answer=" + this.answer + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Values written with writeValue have to be read back in the same order, question
            // first and then answer, as CREATOR does below.
            out.writeValue(this.question);
            out.writeValue(this.answer);
        }

        public static final Creator<HtmlQuestion> CREATOR = new Creator<HtmlQuestion>() {
            @Override
            public HtmlQuestion createFromParcel(Parcel parcel) {
                // Reads the two values in the order writeToParcel wrote them, using this class's
                // loader to rebuild the Spanned objects.
                return new HtmlQuestion(
                    (Spanned) parcel.readValue(HtmlQuestion.class.getClassLoader()),
                    (Spanned) parcel.readValue(HtmlQuestion.class.getClassLoader())
                );
            }
            @Override
            public HtmlQuestion[] newArray(int length) {
                return (new HtmlQuestion[length]);
            }
        };

    }
}
