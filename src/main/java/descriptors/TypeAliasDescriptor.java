/*
 * Type alias contract exposing its class descriptor, its underlying type and its expanded type.
 */
package descriptors;

import app.types.SimpleTypeBase;

public interface TypeAliasDescriptor extends ClassLikeDescriptor {

  ClassDescriptor getClassDescriptor();

  SimpleTypeBase getUnderlyingType();

  SimpleTypeBase getExpandedType();
}
