/*
 * Marker interface that adds no members to the kotlin reflection type it extends.
 */
package descriptors;

public interface AccessorDescriptor extends kotlin.reflect.jvm.internal.impl.descriptors.f_2 {
}
