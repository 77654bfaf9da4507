package app.types

import kotlin.reflect.jvm.internal.impl.types.n_2

/**
 * Replaces the delegate's attributes with bgAttrs.
 */
class AttributedSimpleType(delegate: SimpleTypeBase, override val bgAttrs: n_2)
    : DelegatingSimpleType(delegate) {

    /**
     * A new delegate keeps the same bgAttrs.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase): DelegatingSimpleTypeBase =
            AttributedSimpleType(delegate, bgAttrs)
}
