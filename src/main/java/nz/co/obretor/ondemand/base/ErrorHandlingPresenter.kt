/*
 * Maps the app's exception types to error dialogs. Every handler that extends this class gets the
 * same dialog for each type. The dialog tags come from BaseTVDialogController, whose callbacks
 * decide what each button and each cancel does. Throwables that are not TVNZException, and
 * TVNZException subtypes with no branch here, go to the base presenter's handling.
 */
package nz.co.obretor.ondemand.base

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.exception.GraphQLAccessDeniedException
import nz.co.obretor.ondemand.common.exception.TVNZException
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.exception.TVNZServerError
import nz.co.obretor.ondemand.common.exception.TVNZUnknownException
import nz.co.obretor.ondemand.common.exception.TooManyRequestsError
import nz.co.obretor.ondemand.tv.R

abstract class ErrorHandlingPresenter<ViewState, Self : BaseTVPresenter<ViewState, Self>> : BaseTVPresenter<ViewState, Self>() {
    /**
     * The return value reports whether the error was handled: true stops callers such as
     * PresenterSubscriber from showing their own message. Because the function is final,
     * subclasses cannot change this mapping. Branches are tested in order, so when one exception
     * type extends another, the first matching branch wins.
     */
    final override fun handleHttpError(throwable: Throwable): Boolean = when (throwable) {
        is TVNZException -> {
            when (throwable) {
                is GraphQLAccessDeniedException -> {
                    // no title: the dialog's default is used
                    view?.showDialog(
                        "",
                        OnDemandApp.shared.getString(R.string.error_access_denied_description),
                        OnDemandApp.shared.getString(R.string.error_close),
                        OnDemandApp.shared.getString(R.string.error_retry),
                        BaseTVDialogController.DIALOG_GQL_DENIED,
                        true
                    )
                    // True is returned even when view is null, so the error counts as handled
                    // although no dialog is shown.
                    true
                }
                is TVNZNotFoundException -> {
                    // getText keeps any styling in the description resource. The empty fourth
                    // argument is passed where the other dialogs pass a retry label.
                    view?.showDialog(
                        OnDemandApp.shared.getString(R.string.error_not_found_title),
                        OnDemandApp.shared.getText(R.string.error_not_found_description),
                        OnDemandApp.shared.getString(R.string.error_close),
                        "",
                        BaseTVDialogController.DIALOG_GQL_NOT_FOUND,
                        true
                    )
                    true
                }
                is TooManyRequestsError -> {
                    // Too-many-requests and server errors use the base presenter's shared dialogs
                    // rather than a tagged one from this class.
                    showTooManyRequestsError()
                    true
                }
                is TVNZServerError -> {
                    showGenericError()
                    true
                }
                is TVNZUnknownException -> {
                    // With the DIALOG_GQL_UNKNOWN tag, button 1 reaches onDialogPrimaryAction and
                    // button 0 cancels, which pops the screen.
                    view?.showDialog(
                        OnDemandApp.shared.getString(R.string.generic_error_title),
                        OnDemandApp.shared.getString(R.string.error_graphql_unknown),
                        OnDemandApp.shared.getString(R.string.error_close),
                        OnDemandApp.shared.getString(R.string.error_retry),
                        BaseTVDialogController.DIALOG_GQL_UNKNOWN,
                        true
                    )
                    true
                }
                else -> super.handleHttpError(throwable)
            }
        }
        else -> super.handleHttpError(throwable)
    }
}
