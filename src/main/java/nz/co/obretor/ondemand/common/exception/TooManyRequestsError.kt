/*
 * A RuntimeException through TVNZException, so a handler for Error will not catch it.
 */
package nz.co.obretor.ondemand.common.exception

class TooManyRequestsError : TVNZException {
    constructor() : super()
    constructor(message: String) : super(message)
    constructor(throwable: Throwable) : super(throwable)
}
