/*
 * Exception subclass adding no behaviour; its three constructors pass nothing, a message or a
 * cause straight to the parent.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException

class NewsResourceNotFoundException : TVNZNotFoundException {
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
