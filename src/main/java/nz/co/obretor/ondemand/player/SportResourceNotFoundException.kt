package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException

/**
 * Exception for a sport resource that could not be found.
 */
class SportResourceNotFoundException: TVNZNotFoundException {

    /**
     * These match the base exception's forms: no argument, a message, or a cause.
     */
    constructor() : super()

    constructor(message: String) : super(message)

    constructor(throwable: Throwable) : super(throwable)
}
