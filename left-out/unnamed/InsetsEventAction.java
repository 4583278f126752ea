/*
 * Packs two ints and an untyped payload into one object that serves two unrelated callbacks, a
 * media3 listener event and a window-insets listener, with each call casting payload to the type
 * its target needs.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.material.search.SearchView;

public final class InsetsEventAction implements ListenerSet.Event, InsetsListener {
    public final int firstValue;
    public final int secondValue;
    public final Object payload;

    public InsetsEventAction(int i, int i2, Object obj) {
        this.payload = obj;
        this.firstValue = i;
        this.secondValue = i2;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Here payload must be an AnalyticsListener.EventTime and obj an AnalyticsListener, or the
        // casts throw ClassCastException.
        DefaultAnalyticsCollector.b0((AnalyticsListener.EventTime) this.payload, this.firstValue, this.secondValue, (AnalyticsListener) obj);
    }

    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper windowInsets) {
        // Here payload must be a ViewGroup.MarginLayoutParams. The view and insets are passed on
        // with both ints.
        return SearchView.b((ViewGroup.MarginLayoutParams) this.payload, this.firstValue, this.secondValue, view, windowInsets);
    }
}
