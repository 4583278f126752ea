/*
 * Touch listener that scrolls a ListView automatically while the finger is near its top or bottom
 * edge. handleTouch turns the touch position into a signed target velocity per axis and stores it
 * in the ScrollRamp. If the list can still move in that direction, it starts a DeferredAction,
 * either delayed or at once. Up and cancel events call updateScroll to record where ramp-down
 * begins. Nothing happens until enabled is set true, and onTouch always returns false, so the list
 * still receives every event.
 */
package unnamed;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.WeakHashMap;

public final class ListViewAutoScroller implements View.OnTouchListener {
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public final int activationDelay;
    public final float[] maximumEdges;
    public final float[] maximumVelocity;
    public final float[] minimumVelocity;
    public final ListView listView;
    public boolean enabled;
    public final int edgeType;
    public final ScrollRamp scroller;
    public final AccelerateInterpolator interpolator;
    public final float[] relativeEdges;
    public final float[] relativeVelocity;
    public boolean isScrolling;
    public boolean endOfScroll;
    public final View view;
    public boolean hasStarted;
    public boolean pendingDown;
    public DeferredAction scrollRunnable;

    {
        // Puts the ramp in its idle state. The arrays below hold {x, y} per-axis values, and the
        // constructor overwrites most of them.
        ScrollRamp scrollRamp = new ScrollRamp();
        scrollRamp.startTime = Long.MIN_VALUE;
        scrollRamp.stopTime = -1L;
        scrollRamp.deltaTime = 0L;
        this.scroller = scrollRamp;
        this.interpolator = new AccelerateInterpolator();
        float[] fArr = {0.0f, 0.0f};
        this.relativeEdges = fArr;
        float[] fArr2 = {Float.MAX_VALUE, Float.MAX_VALUE};
        this.maximumEdges = fArr2;
        float[] fArr3 = {0.0f, 0.0f};
        this.relativeVelocity = fArr3;
        float[] fArr4 = {0.0f, 0.0f};
        this.minimumVelocity = fArr4;
        float[] fArr5 = {Float.MAX_VALUE, Float.MAX_VALUE};
        this.maximumVelocity = fArr5;
    }

    public ListViewAutoScroller(ListView listView) {
        this.view = listView;
        float f = Resources.getSystem().getDisplayMetrics().density;
        // Example: at density 2.0, (int)(3150 + 0.5) / 1000 gives a maximum of 3.15, and the next
        // formula gives a minimum of 630 / 1000 = 0.63.
        float f2 = ((int) ((1575.0f * f) + 0.5f)) / 1000.0f;
        float[] fArr = this.maximumVelocity;
        fArr[1] = f2;
        fArr[0] = f2;
        float f3 = ((int) ((f * 315.0f) + 0.5f)) / 1000.0f;
        float[] fArr2 = this.minimumVelocity;
        fArr2[1] = f3;
        fArr2[0] = f3;
        this.edgeType = 1;
        float[] fArr3 = this.maximumEdges;
        fArr3[0] = Float.MAX_VALUE;
        fArr3[1] = Float.MAX_VALUE;
        float[] fArr4 = this.relativeEdges;
        // The edge zone is 20% of the view's size on each axis, with no absolute cap because
        // maximumEdges stays at MAX_VALUE.
        fArr4[0] = 0.2f;
        fArr4[1] = 0.2f;
        float[] fArr5 = this.relativeVelocity;
        fArr5[0] = 0.001f;
        fArr5[1] = 0.001f;
        // The first start after a down is delayed by this tap timeout.
        this.activationDelay = TAP_TIMEOUT;
        ScrollRamp scrollRamp = this.scroller;
        scrollRamp.rampUpDuration = 500;
        scrollRamp.rampDownDuration = 500;
        this.listView = listView;
    }

    public static float clamp(float f, float f2, float f3) {
        return f > f3 ? f3 : f < f2 ? f2 : f;
    }

    /**
     * Turns a position f inside a view of size f2 into a signed velocity scaled by f3 for axis i.
     * The strength near the far edge minus the strength near the near edge gives a value in [-1,
     * 1]. That value is squared by the interpolator, multiplied by relativeVelocity * f3, and
     * clamped between the minimum and maximum. Example with size 1000, f3 1000 and density 2: the
     * zone is 200, and position 950 gives 0.75, squared to 0.5625, which is raised to the 0.63
     * minimum. Position 50 gives -0.63.
     */
    public final float computeTargetVelocity(float f, float f2, float f3, int i) {
        float computeEdgeValue;
        float f4 = 0.0f;
        float clamp = clamp(this.relativeEdges[i] * f2, 0.0f, this.maximumEdges[i]);
        float computeEdgeValue2 = computeEdgeValue(f, clamp);
        float computeEdgeValue3 = computeEdgeValue(f2 - f, clamp) - computeEdgeValue2;
        AccelerateInterpolator accelerateInterpolator = this.interpolator;
        if (computeEdgeValue3 < 0.0f) {
            computeEdgeValue = -accelerateInterpolator.getInterpolation(-computeEdgeValue3);
        } else if (computeEdgeValue3 > 0.0f) {
            computeEdgeValue = accelerateInterpolator.getInterpolation(computeEdgeValue3);
        } else {
            computeEdgeValue = 0.0f;
        }
        float clamp2 = clamp(computeEdgeValue, -1.0f, 1.0f);
        if (clamp2 != 0.0f) {
            float f5 = this.relativeVelocity[i];
            float f6 = this.minimumVelocity[i];
            float f7 = this.maximumVelocity[i];
            float f8 = f5 * f3;
            if (clamp2 > 0.0f) {
                f4 = clamp(f8 * clamp2, f6, f7);
            } else {
                f4 = -clamp(f8 * (-clamp2), f6, f7);
            }
        }
        return f4;
    }

    public final float computeEdgeValue(float f, float f2) {
        // A zero-size zone returns 0, which avoids dividing by zero.
        if (f2 == 0.0f) {
            return 0.0f;
        }
        // edgeType is always 1 here, so only the first branch is used: inside the zone strength
        // falls linearly from 1 at the edge to 0 at the zone boundary. A position outside the view
        // counts as 1 only while scrolling is already active.
        int i = this.edgeType;
        if (i != 0 && i != 1) {
            if (i != 2 || f >= 0.0f) {
                return 0.0f;
            }
            return f / (-f2);
        } else if (f < f2) {
            if (f >= 0.0f) {
                return 1.0f - (f / f2);
            }
            if (!this.isScrolling || i != 1) {
                return 0.0f;
            }
            return 1.0f;
        } else {
            return 0.0f;
        }
    }

    public final boolean handleTouch(View view, MotionEvent motionEvent) {
        float computeTargetVelocity;
        float computeTargetVelocity2;
        if (!this.enabled) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // The numbers are MotionEvent's DOWN (0), UP (1), MOVE (2) and CANCEL (3). A down resets
        // hasStarted and then, like a move, falls through to compute velocities. Up and cancel
        // only update the ramp, and all other actions are ignored.
        if (actionMasked != 0) {
            if (actionMasked == 1) {
                updateScroll();
                return false;
            }
            if (actionMasked != 2) {
                if (actionMasked != 3) {
                    return false;
                }
                updateScroll();
                return false;
            }
        } else {
            this.pendingDown = true;
            this.hasStarted = false;
        }
        // The touched view supplies the position range, and the scrolled list's own size scales
        // the velocity; the two are the same when the listener is attached to the list itself.
        computeTargetVelocity2 = computeTargetVelocity(motionEvent.getX(), view.getWidth(), this.view.getWidth(), 0);
        computeTargetVelocity = computeTargetVelocity(motionEvent.getY(), view.getHeight(), this.view.getHeight(), 1);
        ScrollRamp scrollRamp = this.scroller;
        scrollRamp.targetVelocityX = computeTargetVelocity2;
        scrollRamp.targetVelocityY = computeTargetVelocity;
        // A new start needs both no scroll already running and room to move in the Y direction.
        // The first start of a gesture is posted after activationDelay; later starts in the same
        // gesture run the action immediately.
        if (!this.isScrolling && canScroll()) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new DeferredAction(this, 4);
            }
            this.isScrolling = true;
            this.endOfScroll = true;
            int i = this.activationDelay;
            if (!this.hasStarted && i > 0) {
                View view2 = this.view;
                DeferredAction action = this.scrollRunnable;
                WeakHashMap weakHashMap = ViewCompatState.viewMap;
                view2.postOnAnimationDelayed(action, i);
            } else {
                this.scrollRunnable.run();
            }
            this.hasStarted = true;
        }
        return false;
    }

    public final void updateScroll() {
        // While endOfScroll is set, this only clears isScrolling so the next move can start again.
        // Otherwise it records the stop time and the value the ramp had at that moment.
        if (this.endOfScroll) {
            this.isScrolling = false;
            return;
        }
        ScrollRamp scrollRamp = this.scroller;
        scrollRamp.getClass();
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        // Time since the ramp started, clamped to [0, rampDownDuration]: 300 ms gives 300, while
        // 800 ms gives 500 under the 500 ms duration.
        int i = (int) (currentAnimationTimeMillis - scrollRamp.startTime);
        int i2 = scrollRamp.rampDownDuration;
        int i3 = 0;
        if (i > i2) {
            i3 = i2;
        } else if (i >= 0) {
            i3 = i;
        }
        scrollRamp.effectiveRampDown = i3;
        scrollRamp.stopValue = scrollRamp.valueAt(currentAnimationTimeMillis);
        scrollRamp.stopTime = currentAnimationTimeMillis;
    }

    public final boolean canScroll() {
        ScrollRamp scrollRamp = this.scroller;
        float f = scrollRamp.targetVelocityY;
        // Takes the sign of the Y velocity. A zero velocity gives 0/0 = NaN, which casts to 0, so
        // no scroll is reported. The X velocity plays no part in the decision.
        int i = (int) (f / Math.abs(f));
        Math.abs(scrollRamp.targetVelocityX);
        boolean z = false;
        if (i != 0) {
            ListView listView = this.listView;
            int count = listView.getCount();
            // An empty adapter never scrolls.
            if (count != 0) {
                int childCount = listView.getChildCount();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if (i > 0) {
                    // Scrolling down is possible while items lie past the last visible one or the
                    // last child extends below the list. Scrolling up is possible while the first
                    // visible position is above 0 or the first child's top is cut off.
                    if (firstVisiblePosition + childCount < count || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()) {
                        z = true;
                    }
                } else if (i < 0 && (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0)) {
                    z = true;
                }
            }
        }
        return z;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        handleTouch(view, motionEvent);
        return false;
    }
}
