package app.resolver

import kotlin.reflect.jvm.internal.impl.load.java.lazy.TypeParameterResolver
import kotlin.reflect.jvm.internal.impl.load.java.lazy.types.JavaTypeResolver
import utils.Lazy
import v2.DefaultQualifiers

/**
 * A class specifying the context for resolving java classes & types, specifying the necessary
 * components, delegates and resolvers
 *
 * @property components The components required to resolve java classes
 * @property typeParameterResolver The TypeParameterResolver
 * @property delegateForDefaultTypeQualifiers A lazy instance of the default type qualifiers
 */
class JavaResolverContext(
	val components: Components,
	val typeParameterResolver: TypeParameterResolver,
	val delegateForDefaultTypeQualifiers: Lazy<DefaultQualifiers>,
) {

	/**
	 * A lazy instance of the default type qualifiers
	 */
	val defaultQualifiersLazy: Lazy<DefaultQualifiers> = delegateForDefaultTypeQualifiers

	/**
	 * A type resolver instance
	 */
	val typeResolver: JavaTypeResolver = JavaTypeResolver(this, typeParameterResolver)
}
