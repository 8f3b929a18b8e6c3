/*
 * An abstract generic class with two type parameters and no members.
 */
package app.service.inject

abstract class GenericPair<T, C>
