package app.resolver

import c3.JavaClass
import descriptors.ClassDescriptor
import s3.JavaClassResolver

/**
 * A ClassResolver that delegates every lookup to [resolver].
 */
class DelegatingResolver : ClassResolver {
	/**
	 * The actual JavaClassResolver instance.
	 */
	lateinit var resolver: JavaClassResolver

	/**
	 * Resolves the provided java class to a class descriptor
	 */
	override fun resolve(javaClass: JavaClass): ClassDescriptor = resolver.resolve(javaClass)
}
