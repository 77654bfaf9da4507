/*
 * Declares a callback that receives a field with its property descriptor; NoOpFieldVisitor ignores
 * every call.
 */
package app.visitor

import descriptors.PropertyDescriptor
import fields.FieldInfo

interface FieldVisitor {
    fun visit(field: FieldInfo, descriptor: PropertyDescriptor)

    object NoOpFieldVisitor : FieldVisitor {
        override fun visit(field: FieldInfo, descriptor: PropertyDescriptor) {
        }
    }
}
