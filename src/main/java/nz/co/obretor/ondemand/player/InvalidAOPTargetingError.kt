/*
 * Targeting error built on the shared base exception, with empty, message and cause constructors.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZException

class InvalidAOPTargetingError : TVNZException {
    constructor(): super()
    constructor(message: String): super(message)
    constructor(throwable: Throwable): super(throwable)
}
