/*
 * Adds nothing to BaseContextHolder beyond forwarding the given context.
 */
package unnamed;

import android.content.Context;

public class ContextHelper extends BaseContextHolder {
    public ContextHelper(Context context) {
        super(context);
    }
}
