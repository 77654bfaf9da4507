package app.types

import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.types.n_2
import markers.TypeMarker
import markers.TypeRenderingSupport

abstract class SimpleTypeBase: UnwrappedType(), TypeRenderingSupport, TypeMarker {
    abstract fun makeNullableAsSpecified(b: Boolean): SimpleTypeBase

    abstract fun replaceAttributes(attributes: n_2): SimpleTypeBase

    /**
     * Routed through makeNullableAsSpecified so simple types stay SimpleTypeBase.
     */
    override fun withNullability(nullable: Boolean): UnwrappedType =
            makeNullableAsSpecified(nullable)

    override fun withAttributes(attributes: n_2): UnwrappedType =
            replaceAttributes(attributes)

    /**
     * Renders like "[A] Foo<X, Y>?". Each annotation is bracketed with a trailing space, angle
     * brackets appear only with arguments, and "?" appears only when isMarkedNullable.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        for (annotation in annotations) {
            sb.append("[")
            sb.append(DescriptorRenderer.d_2.E(annotation, null))
            sb.append("] ")
        }
        sb.append(constructor)
        if (arguments.isNotEmpty()) {
            arguments.joinTo(sb, ", ", "<", ">")
        }
        if (isMarkedNullable) {
            sb.append("?")
        }
        return sb.toString()
    }
}
