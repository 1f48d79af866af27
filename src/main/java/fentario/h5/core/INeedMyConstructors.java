package fentario.h5.core;

/**
 * Marks a class that is built by reflection, so its constructors must be kept as they are.
 */
public interface INeedMyConstructors {
}
