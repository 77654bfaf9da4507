/*
 * Extends a kotlin reflection type and adds only a getType accessor.
 */
package descriptors;

import app.types.AbstractKotlinType;

public interface ValueParameterHolder extends kotlin.reflect.jvm.internal.impl.descriptors.a_2 {

  AbstractKotlinType getType();
}
