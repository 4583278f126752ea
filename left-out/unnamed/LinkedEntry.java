/*
 * Node of a circular doubly linked list carrying a key and a list of values. A new node links to
 * itself in both directions.
 */
package unnamed;

import java.util.ArrayList;

public final class LinkedEntry {
    public final Object key;
    public ArrayList values;
    public LinkedEntry next = this;
    public LinkedEntry prev = this;

    public LinkedEntry(Object obj) {
        this.key = obj;
    }
}
