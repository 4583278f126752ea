/*
 * Adapts three boolean checks to ValueFilter: the int given at construction picks which static
 * check apply runs, and the object is cast to a map entry for 0 or to a String otherwise.
 */
package androidx.media3.datasource;

import java.util.Map;

import unnamed.KeyFilters;
import unnamed.ValueFilter;

// Filter for header entries and keys; c selects which check runs.
public final class a implements ValueFilter {
    public final int c;

    public a(int c) {
        this.c = c;
    }

    @Override // unnamed.ValueFilter
    public final boolean apply(Object obj) {
        switch (this.c) {
            case 0:
                return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry) obj);
            case 1:
                return DefaultHttpDataSource.NullFilteringHeadersMap.b((String) obj);
            // Any value other than 0 or 1, negatives included, reaches KeyFilters.
            default:
                return KeyFilters.accepts((String) obj);
        }
    }
}
