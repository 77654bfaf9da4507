/*
 * Value-compared event holding an optional module ID and ContentLink, both null by default.
 */
package nz.co.obretor.ondemand.common.events

import nz.co.obretor.ondemand.common.model.ContentLink

data class TileFocusEvent(
    val moduleId: String? = null,
    val contentLink: ContentLink? = null) : Event
