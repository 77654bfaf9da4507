package nz.co.obretor.ondemand.common.events

/**
 * Event broadcast when saved items were updated.
 */
class SavedItemsUpdatedEvent(private val deletion: Boolean? = null, private val reloadItems: Boolean = true, val hasError: Boolean = false) : Event {
    /**
     * Defaults to true, so an event built with no arguments asks listeners to reload.
     */
    fun requiresReloading() = reloadItems

    /**
     * An unspecified deletion reads as false.
     */
    fun wasDeletion() = deletion ?: false
}
