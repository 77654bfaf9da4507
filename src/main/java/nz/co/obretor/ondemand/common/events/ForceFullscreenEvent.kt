package nz.co.obretor.ondemand.common.events

/**
 * Event to force opening the fullscreen view.
 */
class ForceFullscreenEvent : Event
