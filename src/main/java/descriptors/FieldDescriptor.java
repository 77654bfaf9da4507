/*
 * Marker interface with no members of its own beyond the kotlin reflection type it extends.
 */
package descriptors;

public interface FieldDescriptor extends kotlin.reflect.jvm.internal.impl.descriptors.f_2 {

}
