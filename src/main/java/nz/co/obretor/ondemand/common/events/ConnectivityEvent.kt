/*
 * Event reporting the active connection type as one of the companion's integer codes.
 */
package nz.co.obretor.ondemand.common.events

class ConnectivityEvent(val activeConnectionType: Int) : Event {
    companion object {
        const val TYPE_NOT_CONNECTED = 0
        const val TYPE_WIFI = 1
        const val TYPE_MOBILE = 2
    }
}
