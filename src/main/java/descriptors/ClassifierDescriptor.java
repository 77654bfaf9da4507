/*
 * Exposes a classifier's original declaration, its type constructor and its default simple type.
 */
package descriptors;

import app.types.SimpleTypeBase;
import app.types.TypeConstructor;

public interface ClassifierDescriptor extends NonRootDescriptor {

  ClassifierDescriptor getOriginal();

  TypeConstructor getTypeConstructor();

  SimpleTypeBase getDefaultType();
}
