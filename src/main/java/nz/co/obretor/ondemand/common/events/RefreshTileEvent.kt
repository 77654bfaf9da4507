/*
 * Event class with no fields or members, so only its type carries meaning.
 */
package nz.co.obretor.ondemand.common.events

class RefreshTileEvent : Event
