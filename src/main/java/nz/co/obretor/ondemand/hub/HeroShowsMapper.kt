/*
 * Exposes a module's items as a lazy sequence, so hero-slot modules can be flattened into one
 * list.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

object HeroShowsMapper : (Module) -> Sequence<ContentLink> {
    override fun invoke(module: Module): Sequence<ContentLink> {
        return module.items.asSequence()
    }
}
