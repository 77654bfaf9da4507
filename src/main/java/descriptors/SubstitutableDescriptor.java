/*
 * Generic contract that returns a T after a TypeSubstitutor has been applied.
 */
package descriptors;

import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

public interface SubstitutableDescriptor<T extends NonRootDescriptor> {

  T substitute(TypeSubstitutor substitutor);
}
