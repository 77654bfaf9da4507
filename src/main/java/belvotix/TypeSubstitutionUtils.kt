/*
 * Builds a substitution object from the type parameters of two class descriptors, in declaration
 * order. The from class supplies each parameter's type constructor, and the to class supplies a
 * value computed from each parameter's default type.
 */
package belvotix

import descriptors.ClassDescriptor
import kotlin.collections.e
import kotlin.collections.f_2
import kotlin.reflect.jvm.internal.impl.types.o_2
import kotlin.reflect.jvm.internal.impl.types.p_2
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

object TypeSubstitutionUtils {
    @JvmStatic
    fun createTypeSubstitution(from: ClassDescriptor, to: ClassDescriptor): o_2 {
        val builder = p_2.b

        val fromArgs = from.declaredTypeParameters.map { it.typeConstructor }
        val toArgs = to.declaredTypeParameters.map { TypeUtilsKt.a(it.defaultType) }

        return p_2.a_2.b(builder, f_2.j(e.e0(fromArgs, toArgs)))
    }
}
