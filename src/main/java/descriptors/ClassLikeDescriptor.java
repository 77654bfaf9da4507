/*
 * Combines the classifier, visibility, annotation and substitution contracts, and adds declared
 * type parameters and a finality flag.
 */
package descriptors;

import java.util.List;

public interface ClassLikeDescriptor extends ClassifierDescriptor, HasVisibility, Annotatable,
    SubstitutableDescriptor<ClassLikeDescriptor> {

  List<TypeParameterDescriptor> getDeclaredTypeParameters();

  boolean isFinal();

}
