/*
 * Event that carries only the JumpTileDirection given at construction.
 */
package app.player

import nz.co.obretor.ondemand.base.JumpTileDirection
import nz.co.obretor.ondemand.common.events.Event

class JumpEvent(val direction: JumpTileDirection) : Event {

}
