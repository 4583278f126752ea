/*
 * Wraps one MainActivity in a fixed field so it can be passed on.
 */
package unnamed;

import com.app.chromux.MainActivity;

public final class ActivityReference {
    public final MainActivity activity;

    public ActivityReference(MainActivity activity) {
        this.activity = activity;
    }
}
