/*
 * An exception tagged with an enum value, so callers can match errors by type. When that enum
 * implements WithMessage, the enum can also supply a localized message and title from Resources.
 */
package com.welveza.core4.service.exception

import android.content.res.Resources

open class KnownError(
    val knownErrorType: Enum<*>,
    cause: Throwable? = null,
    message: String? = knownErrorType.name,
    messageIsFriendly: Boolean = false,
    title: String? = null,
    errorResponse: Any? = null
) : TypedError(cause, message, messageIsFriendly, title, errorResponse) {

    interface WithMessage {
        fun getMessage(resources: Resources): String? = null
        fun getTitle(resources: Resources): String? = null
    }

    /**
     * A message is used only when it is flagged friendly; otherwise the enum supplies it, or the
     * result is null if the enum does not implement WithMessage.
     */
    override fun getFriendlyMessage(resources: Resources): String? =
        message?.takeIf { messageIsFriendly }
            ?: ((knownErrorType as? WithMessage))?.getMessage(resources)


    override fun getFriendlyTitle(resources: Resources): String? =
        title
            ?: ((knownErrorType as? WithMessage))?.getTitle(resources)

    override fun isType(knownErrorType: Enum<*>) =
        this.knownErrorType == knownErrorType

    override fun isOneOf(vararg errorTypes: Enum<*>) =
        errorTypes.contains(knownErrorType)
}
