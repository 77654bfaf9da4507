/*
 * Read-only contract that describes a class declaration: its kind, modality, visibility and flags
 * such as inner, inline, value, expect and companion object. It also covers its type parameters,
 * subclasses, companion and member scopes. It joins the classifier and class-like contracts,
 * narrows getOriginal to return ClassDescriptor, and restates modality, visibility, default type
 * and declared type parameters.
 */
package descriptors;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import app.types.SimpleTypeBase;

public interface ClassDescriptor extends ClassifierBase, ClassLikeDescriptor {


  boolean isCompanionObject();

  ClassDescriptor getCompanionObjectDescriptor();

  TypeParameterRef getCompanionType();

  MemberScope getStaticScope();

  List<TypeParameterRef> getTypeParameters();

  boolean isInner();

  boolean isExpect();

  ClassDescriptor getOriginal();

  MemberScope getDefaultMemberScope();

  Collection<kotlin.reflect.jvm.internal.impl.descriptors.b> getSubclassDescriptors();

  Collection<ClassDescriptor> getSubclasses();

  boolean isInline();

  ClassKind getKind();

  OptionalType<SimpleTypeBase> getOptionalDefaultType();

  /**
   * The only member-scope getter that takes an argument, a type substitution from the kotlin
   * reflection types.
   */
  MemberScope getMemberScope(kotlin.reflect.jvm.internal.impl.types.q_2 typeSubstitution);

  boolean isValue();

  @Override
  Modality getModality();

  @Override
  Visibility getVisibility();

  @Override
  SimpleTypeBase getDefaultType();

  kotlin.reflect.jvm.internal.impl.descriptors.b getContainingDeclaration2();

  @Override
  List<TypeParameterDescriptor> getDeclaredTypeParameters();

  MemberScope getUnsubstitutedMemberScope();
}
