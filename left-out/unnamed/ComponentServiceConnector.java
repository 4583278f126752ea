/*
 * Adds no state or behaviour; the constructor hands the context, component name and mode unchanged
 * to ServiceConnector.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;

public final class ComponentServiceConnector extends ServiceConnector {
    public ComponentServiceConnector(Context context, ComponentName componentName, ServiceMode serviceMode) {
        super(context, componentName, serviceMode);
    }
}
