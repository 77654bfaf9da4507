/*
 * Visitor over the kinds of descriptor. Each method takes one descriptor kind together with a
 * caller-supplied value of type D and returns R. DeclarationDescriptor.accept takes a visitor and
 * its data with the same R and D types.
 */
package descriptors;

public interface DescriptorVisitor<R, D> {

  R visitClass(ClassDescriptor descriptor, D data);

  R visitTypeParameter(TypeParameterRef descriptor, D data);

  R visitConstructor(kotlin.reflect.jvm.internal.impl.descriptors.c_2 descriptor, D data);

  R visitFunction(kotlin.reflect.jvm.internal.impl.descriptors.e descriptor, D data);

  R visitProperty(PropertyDescriptor descriptor, D data);

  R visitTypeAlias(TypeAliasDescriptor descriptor, D data);

  R visitTypeParameterDescriptor(TypeParameterDescriptor descriptor, D data);

  R visitPropertySetter(AccessorDescriptor descriptor, D data);

  R visitReceiverParameter(FieldDescriptor descriptor, D data);

  R visitPackageFragment(PackageFragmentDescriptor descriptor, D data);

  R visitPackageView(PackageViewDescriptor descriptor, D data);

  R visitModule(ModuleDescriptor descriptor, D data);

  /**
   * Unlike the other methods it is untyped: it takes and returns Object and uses UnknownData in
   * place of D.
   */
  Object visitUnknown(Object descriptor, UnknownData unknownData);

}
