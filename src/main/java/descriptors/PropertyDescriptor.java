/*
 * Property contract that narrows getOriginal and substitute to PropertyDescriptor. It adds a
 * getter, a setter, backing and delegate field references, a second mutability flag and the
 * overridden descriptors.
 */
package descriptors;

import java.util.ArrayList;

import impl.FieldRef;
import impl.PropertyGetter;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.types.TypeSubstitutor;

public interface PropertyDescriptor extends CallableMemberDescriptor, VariableDescriptor {

  PropertyDescriptor getOriginal();

  PropertyDescriptor substitute(TypeSubstitutor typeSubstitutor);

  PropertyGetter getGetter();

  AccessorDescriptor getSetter();

  boolean isVar2();

  FieldRef getBackingField();

  FieldRef getDelegateField();

  ArrayList getOverriddenDescriptors();
}
