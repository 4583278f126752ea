/*
 * The single static instance's tracker field starts null until a caller assigns one.
 */
package unnamed;

import android.view.VelocityTracker;

/** Shared holder for a {@link VelocityTracker}. */
public final class VelocityTrackerHolder {

  public static final VelocityTrackerHolder INSTANCE = new VelocityTrackerHolder();

  public VelocityTracker tracker;
}
