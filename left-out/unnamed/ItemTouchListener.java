/*
 * Routes RecyclerView touch events to a SwipeTouchHelper that drags or swipes one selected item.
 * onInterceptTouchEvent starts tracking on a down event, may resume an item still in its recover
 * animation, and reports true once an item is selected. onTouchEvent2 then moves that item and
 * clears the selection on up or cancel. Both methods feed every event to the helper's gesture
 * detector and velocity tracker. They share activePointerId, where -1 means no pointer is tracked.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ItemTouchListener implements ItemTouchCallbacks {
    public final SwipeTouchHelper owner;

    public ItemTouchListener(SwipeTouchHelper swipeTouchHelper) {
        this.owner = swipeTouchHelper;
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
        // When a child asks the parent not to intercept, any current drag or swipe is dropped by
        // selecting nothing.
        if (z) {
            this.owner.select(null, 0);
        }
    }

    @Override
    public final void onTouchEvent2(MotionEvent motionEvent) {
        SwipeTouchHelper swipeTouchHelper = this.owner;
        ((GestureDetector) swipeTouchHelper.gestureHelper.detector).onTouchEvent(motionEvent);
        VelocityTracker velocityTracker = swipeTouchHelper.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionEvent);
        }
        // With no tracked pointer there is nothing to move; the event has still reached the
        // detector and velocity tracker above.
        if (swipeTouchHelper.activePointerId == -1) {
            return;
        }
        int actionMasked = motionEvent.getActionMasked();
        int pointerIndex = motionEvent.findPointerIndex(swipeTouchHelper.activePointerId);
        if (pointerIndex >= 0) {
            swipeTouchHelper.selectForSwipe(actionMasked, pointerIndex, motionEvent);
        }
        RecyclerView.ViewHolder viewHolder = swipeTouchHelper.selected;
        if (viewHolder == null) {
            return;
        }
        // Action codes: 1 is up, 2 is move, 3 is cancel and 6 is a secondary pointer going up. Up
        // skips straight to clearing the selection below.
        if (actionMasked != 1) {
            if (actionMasked == 2) {
                if (pointerIndex >= 0) {
                    swipeTouchHelper.updateDelta(swipeTouchHelper.selectedFlags, pointerIndex, motionEvent);
                    swipeTouchHelper.moveIfNecessary(viewHolder);
                    // The posted scroll callback is removed and run at once, so scrolling reacts
                    // to this move without a queued duplicate; the list is then redrawn.
                    swipeTouchHelper.recyclerView.removeCallbacks(swipeTouchHelper.scrollRunnable);
                    swipeTouchHelper.scrollRunnable.run();
                    swipeTouchHelper.recyclerView.invalidate();
                }
                return;
            }
            if (actionMasked != 3) {
                if (actionMasked != 6) {
                    return;
                }
                // A secondary pointer went up: hand tracking over to the remaining one
                int actionIndex = motionEvent.getActionIndex();
                if (motionEvent.getPointerId(actionIndex) == swipeTouchHelper.activePointerId) {
                    // With two pointers, the remaining one sits at the other index. Lifting index
                    // 0 moves tracking to index 1, and lifting any other index moves it to index
                    // 0.
                    swipeTouchHelper.activePointerId = motionEvent.getPointerId(actionIndex == 0 ? 1 : 0);
                    swipeTouchHelper.updateDelta(swipeTouchHelper.selectedFlags, actionIndex, motionEvent);
                }
                return;
            }
            // On cancel the velocity samples are cleared so they don't carry into the next
            // gesture. Cancel and up then both clear the selection and the tracked pointer.
            VelocityTracker velocityTracker2 = swipeTouchHelper.velocityTracker;
            if (velocityTracker2 != null) {
                velocityTracker2.clear();
            }
        }
        swipeTouchHelper.select(null, 0);
        swipeTouchHelper.activePointerId = -1;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        ItemState itemState;
        SwipeTouchHelper swipeTouchHelper = this.owner;
        ((GestureDetector) swipeTouchHelper.gestureHelper.detector).onTouchEvent(motionEvent);
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == 0) {
            swipeTouchHelper.activePointerId = motionEvent.getPointerId(0);
            swipeTouchHelper.initialTouchX = motionEvent.getX();
            swipeTouchHelper.initialTouchY = motionEvent.getY();
            // A new down recycles the old tracker and obtains a fresh one, so velocity starts from
            // this gesture.
            VelocityTracker velocityTracker = swipeTouchHelper.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            swipeTouchHelper.velocityTracker = VelocityTracker.obtain();
            // Only when nothing is selected, the touched child is matched against the recover
            // animations from the end of the list backward. Touching an item mid-animation takes
            // it over.
            if (swipeTouchHelper.selected == null) {
                ArrayList arrayList = swipeTouchHelper.recoverAnimations;
                if (!arrayList.isEmpty()) {
                    View childView = swipeTouchHelper.findChildView(motionEvent);
                    int size = arrayList.size();
                    while (true) {
                        size--;
                        if (size >= 0) {
                            itemState = (ItemState) arrayList.get(size);
                            if (itemState.viewHolder.itemView == childView) {
                                break;
                            }
                        } else {
                            itemState = null;
                            break;
                        }
                    }
                } else {
                    itemState = null;
                }
                if (itemState != null) {
                    // Subtracting the item's current translation makes later deltas continue from
                    // where the animation left it. For example, a touch at x 300 on an item
                    // translated by 40 gives initialTouchX 260.
                    swipeTouchHelper.initialTouchX -= itemState.translateX;
                    swipeTouchHelper.initialTouchY -= itemState.translateY;
                    RecyclerView.ViewHolder viewHolder = itemState.viewHolder;
                    swipeTouchHelper.endRecoverAnimation(viewHolder, true);
                    if (swipeTouchHelper.pendingCleanup.remove(viewHolder.itemView)) {
                        swipeTouchHelper.callback.getClass();
                        RecyclerHelper.clearView(viewHolder);
                    }
                    swipeTouchHelper.select(viewHolder, itemState.actionState);
                    swipeTouchHelper.updateDelta(swipeTouchHelper.selectedFlags, 0, motionEvent);
                }
            }
        } else if (actionMasked != 3 && actionMasked != 1) {
            int pointerId = swipeTouchHelper.activePointerId;
            if (pointerId != -1) {
                int pointerIndex = motionEvent.findPointerIndex(pointerId);
                if (pointerIndex >= 0) {
                    swipeTouchHelper.selectForSwipe(actionMasked, pointerIndex, motionEvent);
                }
            }
        } else {
            swipeTouchHelper.activePointerId = -1;
            swipeTouchHelper.select(null, 0);
        }
        VelocityTracker velocityTracker2 = swipeTouchHelper.velocityTracker;
        if (velocityTracker2 != null) {
            velocityTracker2.addMovement(motionEvent);
        }
        // Interception is claimed only while the helper has a selected item.
        return swipeTouchHelper.selected != null;
    }
}
