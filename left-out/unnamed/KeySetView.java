/*
 * A live view of the keys of one map inside a MapMultimap, where each key maps to a collection of
 * values. Lookups, equality, hashing and size delegate to the map or its keySet. remove(Object)
 * also empties the removed collection and subtracts its size from the multimap's totalSize, so the
 * running value count stays in step.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class KeySetView extends BaseSetView {
    public final MapMultimap outer;
    public final Map map;

    public KeySetView(MapMultimap multimap, Map map) {
        super(0);
        this.outer = multimap;
        // Fails with NullPointerException on a null map before anything is stored.
        map.getClass();
        this.map = (Map) map;
    }

    @Override
    public final void clear() {
        // Empties the view by walking KeyIterator and removing each entry through it, until
        // hasNext reports false.
        Iterator it = iterator();
        while (true) {
            KeyIterator keyIterator = (KeyIterator) it;
            if (!keyIterator.hasNext()) {
                return;
            }
            keyIterator.next();
            keyIterator.remove();
        }
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.keySet().containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares against the map's key set, so this view equals any Set holding the same keys,
        // and hashCode below matches.
        return this == obj || this.map.keySet().equals(obj);
    }

    @Override
    public final int hashCode() {
        return this.map.keySet().hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new KeyIterator(this, this.map.entrySet().iterator());
    }

    @Override
    public final boolean remove(Object obj) {
        // Returns true only when the key existed with a non-empty collection. A key mapped to an
        // empty collection is still removed, but the method returns false. Example: removing a key
        // with 3 values lowers totalSize by 3 and returns true.
        Collection collection = (Collection) this.map.remove(obj);
        if (collection != null) {
            int size = collection.size();
            // The collection object itself is emptied, not just unlinked, so any other reference
            // to it also sees it empty.
            collection.clear();
            this.outer.totalSize -= size;
            if (size > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
