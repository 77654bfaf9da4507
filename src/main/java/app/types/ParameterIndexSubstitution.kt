/*
 * Substitution that maps type parameters to arguments by position; the secondary constructor
 * copies both lists into arrays.
 */
package app.types

import descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.q_2

class ParameterIndexSubstitution(
        val parameters: Array<out TypeParameterDescriptor>, val arguments: Array<out TypeProjection>,
        val nullable: Boolean = false
) : q_2() {

    override fun e(): Boolean = arguments.isEmpty()

    /**
     * Returns null unless the key's constructor declares a type parameter whose index is in range
     * and whose type constructor matches the stored parameter's. Example: with parameters [T, U],
     * key U at index 1 gives arguments[1].
     */
    override fun d(key: AbstractKotlinType): TypeProjection? {
        val descriptor = key.constructor.getDeclarationDescriptor() as? TypeParameterDescriptor ?: return null
        val index = descriptor.getIndex()
        if (index >= parameters.size || parameters[index].getTypeConstructor() != descriptor.getTypeConstructor()) {
            return null
        }
        return arguments[index]
    }

    constructor(parameters: List<TypeParameterDescriptor>,
                argumentsList: List<TypeProjection>): this(parameters.toTypedArray(), argumentsList.toTypedArray())

    override fun b(): Boolean = nullable
}
