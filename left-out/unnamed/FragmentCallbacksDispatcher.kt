/*
 * Relays fragment lifecycle events up a chain of fragment managers, or holds one of three other
 * payloads chosen by the constructor. When built from a FragmentManager, host keeps the manager
 * and callbacks keeps a copy-on-write list. Each dispatchOnFragment method then forwards the event
 * to the dispatcher o of the parent fragment manager of the manager's y, passing recursive as
 * true, and then reads the local list. The other constructors put an animation, an AnimatorSet, or
 * a fragment and a value into the same two fields, and apply returns host as a SuppliedValue. The
 * dispatch methods cast host to FragmentManager, so they need an instance built from a
 * FragmentManager.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Forwards fragment lifecycle events to the parent fragment manager's dispatcher.
 * Depending on the constructor it instead holds an animation, an animator set,
 * or a fragment together with the value returned by [apply].
 */
class FragmentCallbacksDispatcher : ValueFunction {
    /**
     * What host holds depends on the constructor: the FragmentManager, the Animation, null, or the
     * SuppliedValue. callbacks likewise holds the copy-on-write list, null, an AnimatorSet, or the
     * fragment.
     */
    @JvmField val host: Any?
    @JvmField val callbacks: Any?

    constructor(fragmentManager: FragmentManager) {
        host = fragmentManager
        // A copy-on-write list lets each dispatch loop iterate over a snapshot, so adding or
        // removing an entry during dispatch does not disturb an iteration already in progress.
        callbacks = CopyOnWriteArrayList<Any>()
    }

    constructor(animation: Animation?) {
        host = animation
        callbacks = null
    }

    constructor(animator: Animator?) {
        host = null
        // The set is created here and given the single animator to play, so callbacks is never
        // null for this constructor.
        callbacks = AnimatorSet()
        (callbacks as AnimatorSet).play(animator)
    }

    /**
     * The fragment goes into callbacks and the value into host, which is the reverse of what the
     * manager constructor stores; apply depends on host being this value.
     */
    constructor(fragment: Fragment?, value: SuppliedValue?) {
        callbacks = fragment
        host = value
    }

    /**
     * The input is ignored and host is cast, not checked. A host of another type makes this throw
     * ClassCastException, and the null host left by the Animator constructor gives null.
     */
    override fun apply(input: Any?): Any? {
        return host as SuppliedValue?
    }

    /**
     * The parent is reached before the local list is read, so ancestors see the event first. For
     * example, a manager whose y is set hands the event to the dispatcher o of y's parent fragment
     * manager with recursive true. That dispatcher repeats the step for its own y, and the climb
     * stops at the first manager whose y is null.
     */
    fun dispatchOnFragmentPreAttached(fragment: Fragment, recursive: Boolean) {
        // This cast requires the FragmentManager constructor; any other construction fails here
        // before anything is forwarded.
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentPreAttached(
                fragment,
                true
            )
        }
        // Any registered callback ends in a NullPointerException.
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        // An empty list ends the method right after the forwarding step.
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Uses the same ancestor-first order as the pre-attach dispatch: it forwards up the parent
     * chain before the local list is consulted.
     */
    fun dispatchOnFragmentPreCreated(fragment: Fragment, recursive: Boolean) {
        val hostContext = (host as FragmentManager).w.e
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentPreCreated(
                fragment,
                true
            )
        }
        // Iteration runs over the snapshot taken at this call, so entries registered afterwards
        // are not seen by this dispatch.
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Ancestors always receive recursive true, whatever value this call was given, because the
     * forward passes a literal true.
     */
    fun dispatchOnFragmentAttached(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentAttached(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The parent is looked up again on every call and not cached, so a change to the manager's y
     * between events changes where the next event goes.
     */
    fun dispatchOnFragmentCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentCreated(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        // Only the first entry of the snapshot is ever taken before the method leaves.
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The activity-created event takes the same route: parent chain first, then the local list.
     */
    fun dispatchOnFragmentActivityCreated(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentActivityCreated(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * Only the fragment and the recursive flag go to the parent; this event carries no view
     * argument.
     */
    fun dispatchOnFragmentViewCreated(
        fragment: Fragment,
        recursive: Boolean,
    ) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentViewCreated(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The started event follows the same parent-first path as the created and attached events.
     */
    fun dispatchOnFragmentStarted(fragment: Fragment, recursive: Boolean) {
        val hostContext = (host as FragmentManager).w.e
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentStarted(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The resumed event is forwarded with the same fragment instance, so every level of the chain
     * reports the same object.
     */
    fun dispatchOnFragmentResumed(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentResumed(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The paused event mirrors the resumed dispatch, with no extra arguments.
     */
    fun dispatchOnFragmentPaused(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentPaused(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * outState is passed on as the same reference, so every level of the chain sees the one
     * Bundle, and a write made at one level is visible to the others.
     */
    fun dispatchOnFragmentSaveInstanceState(
        fragment: Fragment,
        outState: Bundle,
        recursive: Boolean,
    ) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentSaveInstanceState(
                fragment,
                outState,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The stopped event follows the shared pattern; the parent call completes before the local
     * list is touched.
     */
    fun dispatchOnFragmentStopped(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentStopped(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The destroyed event takes the same route; the fragment is handed up unchanged.
     */
    fun dispatchOnFragmentDestroyed(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentDestroyed(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The view v is forwarded with the fragment, so ancestors receive the same View instance as
     * this level.
     */
    fun dispatchOnFragmentViewDestroyed(
        fragment: Fragment,
        v: View,
        recursive: Boolean,
    ) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentViewDestroyed(
                fragment,
                v,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }

    /**
     * The detached event uses the identical parent-first route and ends the set of lifecycle
     * events relayed here.
     */
    fun dispatchOnFragmentDetached(fragment: Fragment, recursive: Boolean) {
        val parent = (host as FragmentManager).y
        if (parent != null) {
            val parentFragmentManager =
                parent.parentFragmentManager
            (parentFragmentManager.o).dispatchOnFragmentDetached(
                fragment,
                true
            )
        }
        val iterator: Iterator<*> =
            (callbacks as CopyOnWriteArrayList<*>).iterator()
        if (iterator.hasNext()) {
            Elements.consume(iterator.next())
            if (recursive) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
    }
}
