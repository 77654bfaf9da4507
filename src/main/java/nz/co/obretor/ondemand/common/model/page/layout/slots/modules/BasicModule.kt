package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

/*
* Represents any other type of module.
*/
class BasicModule : Module()
