/*
 * A question and answer pair that Gson reads from JSON and that Android can pass through a Parcel.
 * writeToParcel writes the question and then the answer, and the Parcel constructor reads them
 * back in that same order, so the two must change together. The platform rebuilds instances from a
 * Parcel through CREATOR.
 */
package nz.co.obretor.ondemand.play.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.play.Parcelizable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Question implements Serializable, Parcelizable {
    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "source");
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getQuestion() {
        return this.question;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        // Calls the interface default implementation, then returns 0 regardless of its result.
        Parcelizable.DefaultImpls.describeContents(this);
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here, question then answer, must match the read order in the Parcel
        // constructor.
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeString(getQuestion());
        parcel.writeString(getAnswer());
    }

    public Question() {
    }

    /**
     * Chains to the no-arg constructor, then reads the two strings in the order writeToParcel
     * wrote them; a string written as null comes back as null.
     */
    public Question(Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        setQuestion(parcel.readString());
        setAnswer(parcel.readString());
    }
}
