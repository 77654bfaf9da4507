/*
 * Base declaration contract: a name, a containing declaration, an original declaration, and
 * visitor dispatch through accept with data the caller chooses.
 */
package descriptors;

import annotations.Annotated;
import names.Name;

public interface DeclarationDescriptor extends Annotated {

  DeclarationDescriptor getContainingDeclaration();

  DeclarationDescriptor getOriginal();

  <R, D> R accept(DescriptorVisitor<R, D> visitor, D data);

  Name getName();
}
