/*
 * Container-like reference exposing a DescriptorValue and a substitute method that yields a
 * TypeRef.
 */
package descriptors;

import impl.TypeRef;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;
import values.DescriptorValue;

public interface TypeParameterRef extends ContainingDescriptor {

  DescriptorValue getValue();

  TypeRef substitute(TypeSubstitutor typeSubstitutor);
}
