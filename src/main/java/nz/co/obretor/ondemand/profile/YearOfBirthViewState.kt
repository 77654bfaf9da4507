/*
 * Lists the three states of the year-of-birth input, and each state reports isValid. Empty stands
 * for incomplete input, Invalid carries the allowed range, and Valid carries the year. Only Valid
 * reports true.
 */
package nz.co.obretor.ondemand.profile

import app.profile.ui.ViewState

sealed class YearOfBirthViewState : ViewState {

    object Empty : YearOfBirthViewState() {
        override val isValid: Boolean
            get() = false
    }

    data class Invalid(
        val validYearStart: Int,
        val validYearEnd: Int,
        val tooYoung: Boolean = false
    ) : YearOfBirthViewState() {
        override val isValid: Boolean
            get() = false
    }

    data class Valid(val year: Int) : YearOfBirthViewState() {
        override val isValid: Boolean
            get() = true

        /**
         * Two Valid states are equal when their years match, so Valid(1990) equals Valid(1990).
         */
        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is Valid -> false
            else -> year == other.year
        }

        /**
         * The year itself is the hash, which keeps it consistent with equals.
         */
        override fun hashCode(): Int = year
    }
}
