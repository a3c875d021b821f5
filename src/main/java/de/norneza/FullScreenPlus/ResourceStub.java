/*
 * Declares an empty final class with no fields or methods.
 */
package de.norneza.FullScreenPlus;

public final class ResourceStub {
}
