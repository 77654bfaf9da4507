/*
 * An exception type on the shared exception base, built empty, from a message, or from a cause.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZException

class AOPError : TVNZException {

    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)

}
