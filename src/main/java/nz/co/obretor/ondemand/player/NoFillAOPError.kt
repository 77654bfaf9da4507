/*
 * Exception type adding no behaviour; each constructor forwards its argument unchanged to the
 * parent class.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZException

class NoFillAOPError : TVNZException {
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
