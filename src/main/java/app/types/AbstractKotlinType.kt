/*
 * Base for Kotlin type representations that fixes equality and hashing for all subclasses through
 * final overrides. Subclasses supply the constructor, arguments, nullability, member scope and
 * attributes. Annotations are derived from attributes on each read. hashCode stores its result in
 * a private field unless TypeUtils.requiresIdentityHash sends it to the identity hash.
 */
package app.types

import annotations.Annotated
import annotations.Annotations
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.types.checker.e
import kotlin.reflect.jvm.internal.impl.types.checker.h_2
import kotlin.reflect.jvm.internal.impl.types.d
import kotlin.reflect.jvm.internal.impl.types.n_2
import markers.TypeRefinementSupport
import utils.TypeUtils

sealed class AbstractKotlinType : Annotated, TypeRefinementSupport {
    abstract val constructor: TypeConstructor
    abstract val arguments: List<TypeProjection>
    abstract val isMarkedNullable: Boolean
    abstract val memberScope: MemberScope

    // Cached hash code; 0 means it has not been computed yet.
    private var hashCodeCache = 0

    final override val annotations: Annotations get() = d.a(attributes)

    abstract val attributes: n_2

    abstract fun unwrap(): UnwrappedType

    abstract fun refine(refiner: e): AbstractKotlinType

    /**
     * Types differing only in isMarkedNullable are never equal; otherwise the unwrapped forms are
     * compared structurally.
     */
    final override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is AbstractKotlinType -> false
        isMarkedNullable == other.isMarkedNullable ->
            StrictEqualityChecker.equalTypes(h_2.a, unwrap(), other.unwrap())
        else -> false
    }

    /**
     * Stores only a nonzero result, so a computed value of 0 is worked out again on every call.
     * Example: with constructor hash 1, arguments hash 2 and a nullable type, the result is 31 *
     * (31 * 1 + 2) + 1 = 1024.
     */
    final override fun hashCode(): Int {
        var result = hashCodeCache
        if (result != 0)
            return result

        result =
                if (TypeUtils.requiresIdentityHash(this))
                    super.hashCode()
                else
                    31 * (31 * constructor.hashCode() + arguments.hashCode()) + if (isMarkedNullable) 1 else 0

        hashCodeCache = result
        return result
    }
}
