/*
 * An exception type on the shared exception base, with the same three constructors as AOPError:
 * empty, message, or cause.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZException

class AOPNetworkError: TVNZException {

    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)

}
