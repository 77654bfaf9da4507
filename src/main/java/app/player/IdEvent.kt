/*
 * Event base class that takes an id but does not store it.
 */
package app.player

import nz.co.obretor.ondemand.common.events.Event

open class IdEvent( id: String) : Event
