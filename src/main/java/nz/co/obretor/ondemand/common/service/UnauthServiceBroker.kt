/*
 * Wraps UnauthService and maps each response to its data field, giving the ServerTime inside it.
 */
package nz.co.obretor.ondemand.common.service

import io.reactivex.Single

class UnauthServiceBroker(private val apiService: UnauthService) {

    fun serverTime(): Single<ServerTime> =
        apiService.serverTime()
            .map {
                it.data
            }

    companion object {
        /**
         * Built once, when the companion is first used.
         */
        val instance: UnauthServiceBroker = UnauthServiceBroker(UnauthService.create())
    }
}
