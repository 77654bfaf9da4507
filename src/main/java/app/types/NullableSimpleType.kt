package app.types

/**
 * Reports isMarkedNullable as true whatever the delegate says.
 */
class NullableSimpleType(delegate: SimpleTypeBase): DelegatingSimpleType(delegate) {
    override val isMarkedNullable get() = true

    /**
     * A new delegate keeps the nullable wrapping.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase): DelegatingSimpleTypeBase =
            NullableSimpleType(delegate)
}
