/*
 * Generic accessor pair returning two values of the same type T.
 */
package app.model;

public interface DualValue<T> {
    T first();
    T second();
}
