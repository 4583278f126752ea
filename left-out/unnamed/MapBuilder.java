/*
 * Collects key-value pairs into a flat array, key then value, and passes it to
 * ImmutableMapImpl.create. Any error recorded in failure is thrown from build.
 */
package unnamed;

import java.util.Arrays;

public final class MapBuilder {
    public ErrorHolder failure;
    public Object[] entries;
    public int size;

    public MapBuilder(int initialCapacity) {
        this.entries = new Object[initialCapacity * 2];
    }

    public final ImmutableMapImpl build() {
        ErrorHolder errorHolder = this.failure;
        if (errorHolder != null) {
            throw errorHolder.toException();
        }
        // create receives this builder, and failure is read again after it returns, so a failure
        // present then also aborts build.
        ImmutableMapImpl entries = ImmutableMapImpl.create(this.size, this.entries, this);
        ErrorHolder errorHolder2 = this.failure;
        if (errorHolder2 != null) {
            throw errorHolder2.toException();
        }
        return entries;
    }

    public final void put(Object key, Object value) {
        // Counts the slots needed after this put. With size 3, i is 8, so an array of length 6
        // grows via AppLog.grownCapacity first.
        int i = (this.size + 1) * 2;
        Object[] objArr = this.entries;
        if (i > objArr.length) {
            this.entries = Arrays.copyOf(objArr, AppLog.grownCapacity(objArr.length, i));
        }
        DataCleaner.checkEntry(key, value);
        Object[] objArr2 = this.entries;
        int i2 = this.size;
        int i3 = i2 * 2;
        objArr2[i3] = key;
        objArr2[i3 + 1] = value;
        this.size = i2 + 1;
    }
}
