/*
 * Variable contract: var, lateinit and const flags, a compile-time initializer constant, and a
 * substitution that returns a VariableDescriptor.
 */
package descriptors;

import constants.ConstantValue;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

public interface VariableDescriptor extends ValueParameterHolder {

  boolean isVar();

  boolean isLateInit();

  VariableDescriptor substitute(TypeSubstitutor typeSubstitutor);

  boolean isConst();


  ConstantValue<?> getCompileTimeInitializer();
}
