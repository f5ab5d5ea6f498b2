/*
 * Has only a constructor, which creates an ArrayList and keeps no reference to it.
 */
package app.pen.render;

import java.util.ArrayList;

public final class ArrayListFactory {

    public ArrayListFactory() {
        new ArrayList<>();
    }
}
