package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

/**
 * Open module type with no added members, which other classes may extend.
 */
open class ItemStrip : Module()
