/*
 * LinearLayout.LayoutParams subclass that adds nothing. Each constructor, whether from width and
 * height, XML attributes or existing params, passes straight to the matching superclass
 * constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CompatLinearLayoutParams extends LinearLayout.LayoutParams {
    public CompatLinearLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public CompatLinearLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CompatLinearLayoutParams(android.view.ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public CompatLinearLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
