package app.types

/**
 * Reports isMarkedNullable as false whatever the delegate says.
 */
class NotNullSimpleType(delegate: SimpleTypeBase): DelegatingSimpleType(delegate) {
    override val isMarkedNullable get() = false

    /**
     * A new delegate keeps the not-null wrapping.
     */
    override fun replaceDelegate(delegate: SimpleTypeBase): DelegatingSimpleTypeBase =
            NotNullSimpleType(delegate)
}
