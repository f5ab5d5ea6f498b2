/*
 * Declares a type parameter T but holds no state and has no behaviour.
 */
package app.ink.model;

public class GenericBox<T> {

    public GenericBox() {
    }
}
