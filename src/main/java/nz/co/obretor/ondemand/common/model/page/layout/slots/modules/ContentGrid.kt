/*
 * Module type with no members beyond those inherited from Module.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

class ContentGrid : Module()
