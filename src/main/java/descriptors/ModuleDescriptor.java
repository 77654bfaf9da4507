/*
 * Callable-like contract that combines the container and variable roles. It adds a return type, an
 * index, suspend, external and operator flags, and a copy that takes a new owner, a name and a
 * vararg position.
 */
package descriptors;

import names.Name;
import app.types.AbstractKotlinType;

public interface ModuleDescriptor extends ContainingDescriptor, VariableDescriptor {

  kotlin.reflect.jvm.internal.impl.descriptors.a_2 getContainingDeclaration();

  AbstractKotlinType getReturnType();

  int getIndex();

  boolean isSuspend();

  boolean isExternal();

  boolean isOperator();

  ModuleDescriptor copy(kotlin.reflect.jvm.internal.impl.builtins.functions.d newOwner, Name name,
                        int varargParameterPosition);

  ModuleDescriptor getOriginal();
}
