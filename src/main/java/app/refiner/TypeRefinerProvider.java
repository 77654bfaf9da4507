/*
 * Extends TypeConstructor with an accessor that returns a TypeParameterDescriptor as the refiner.
 */
package app.refiner;

import app.types.TypeConstructor;

import descriptors.TypeParameterDescriptor;

public interface TypeRefinerProvider extends TypeConstructor{
    public TypeParameterDescriptor getRefiner();
}
