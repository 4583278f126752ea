/*
 * Turns a stored AnalyticsCollector into a one-argument function over a Clock. The call is
 * forwarded to one of two ExoPlayer.Builder helpers.
 */
package unnamed;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

public final class AnalyticsClockFunction implements Applier {
    public final int kind;
    public final AnalyticsCollector collector;

    public AnalyticsClockFunction(AnalyticsCollector analyticsCollector, int i) {
        this.kind = i;
        this.collector = analyticsCollector;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.kind;
        AnalyticsCollector analyticsCollector = this.collector;
        Clock clock = (Clock) obj;
        // Kind 0 calls r and every other kind calls o. An argument that is not a Clock fails the
        // cast before either call.
        switch (i) {
            case 0:
                return ExoPlayer.Builder.r(analyticsCollector, clock);
            default:
                return ExoPlayer.Builder.o(analyticsCollector, clock);
        }
    }
}
