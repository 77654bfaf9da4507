package app.types

import kotlin.reflect.jvm.internal.impl.types.n_2

/**
 * Replaces the delegate's attributes with [attributes].
 */
class AttributedSimpleType(delegate: SimpleTypeBase, override val attributes: n_2)
    : DelegatingSimpleType(delegate) {

    /**
     * A new delegate keeps the same attributes.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase): DelegatingSimpleTypeBase =
            AttributedSimpleType(delegate, attributes)
}
