/*
 * Outcomes of a name check. Only Valid reports isValid as true, so None and NameExists both count
 * as invalid.
 */
package nz.co.obretor.ondemand.profile

import app.profile.ui.ViewState

enum class EnterNameViewState : ViewState {
    None {
        override val isValid: Boolean get() = false
    },
    Valid {
        override val isValid: Boolean get() = true
    },
    NameExists {
        override val isValid: Boolean get() = false
    }
}
