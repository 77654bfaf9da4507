/*
 * Event carrying the ContentLink of a long-pressed belt item.
 */
package nz.co.obretor.ondemand.common.events

import nz.co.obretor.ondemand.common.model.ContentLink

class BeltItemLongPressEvent(
    val beltItem: ContentLink
) : Event
