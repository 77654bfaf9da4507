/*
 * Type parameter contract: a position index, reified and captured-from-outer flags, and upper
 * bounds. It gives variance in two forms, as VarianceKind and as kotlin reflection Variance.
 */
package descriptors;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.types.Variance;
import markers.TypeParameterMarker;
import app.types.AbstractKotlinType;
import app.types.TypeConstructor;
import variance.VarianceKind;

public interface TypeParameterDescriptor extends ClassifierDescriptor, TypeParameterMarker {


  boolean isCapturedFromOuterDeclaration();

  VarianceKind getVariance();

  Variance getVariance2();

  boolean isReified();

  int getIndex();

  @Override
  TypeConstructor getTypeConstructor();

  List<AbstractKotlinType> getUpperBounds();

  TypeParameterDescriptor getOriginal();
}
