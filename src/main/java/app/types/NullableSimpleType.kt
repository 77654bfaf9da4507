package app.types

/**
 * Reports bgIsMarked as true whatever the delegate says.
 */
class NullableSimpleType(delegate: SimpleTypeBase): DelegatingSimpleType(delegate) {
    override val bgIsMarked get() = true

    /**
     * A new delegate keeps the nullable wrapping.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase): DelegatingSimpleTypeBase =
            NullableSimpleType(delegate)
}
