/*
 * An Event type constructed from a ContentLink belt item.
 */
package app.events

import nz.co.obretor.ondemand.common.events.Event
import nz.co.obretor.ondemand.common.model.ContentLink

class BeltItemEvent(beltItem: ContentLink): Event
