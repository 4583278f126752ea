/*
 * Left out of the build: the library parts of unnamed/BackPressCallback.kt as first recovered (the
 * whole file is kept here as it was). Mode 0 is androidx.activity's
 * OnBackPressedDispatcher.addCallback(owner, enabled, onBackPressed) lambda callback, and mode 1 is
 * androidx.fragment's FragmentManager back callback (androidx.fragment.app.s = FragmentManager);
 * the served libraries hold both. Modes 2 and 3 (AdvancedVideoPlayerActivity, IncognitoActivity)
 * stay in pending/unnamed/BackPressCallback.kt.
 */
/*
 * Routes back-gesture events to one of four kinds of target, picked by the mode that each
 * constructor fixes: a function (0), an s instance (1), an AdvancedVideoPlayerActivity (2) or an
 * IncognitoActivity (any other value). Every handler branches on mode and casts target to the
 * matching type, so the pairing made at construction must hold. Only mode 1 overrides the started,
 * progressed and cancelled events; other modes fall back to the base class.
 */
package unnamed

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.app.chromux.AdvancedVideoPlayerActivity
import com.app.chromux.IncognitoActivity
import com.app.chromux.R
import com.app.chromux.WebFragment
import java.util.Collections
import java.util.Objects

class BackPressCallback : BackCallbackBase {
    /**
     * Selects the branch in every handler and never changes after construction.
     */
    @JvmField
    val mode: Int
    /**
     * Each handler casts this object to the type that mode implies.
     */
    @JvmField
    val target: Any

    /**
     * In mode 0, l is later invoked as a Function1<BackPressCallback, Unit>, so it must implement
     * that type.
     */
    constructor(
        l: AdapterClickFactory,
        z: Boolean
    ) : super(z) {
        this.mode = 0
        this.target = l
    }

    /**
     * The caller picks the branch: 2 treats the activity as AdvancedVideoPlayerActivity, and any
     * value other than 0, 1 or 2 treats it as IncognitoActivity.
     */
    constructor(
        activity: AppCompatActivity,
        i: Int
    ) : super(true) {
        this.mode = i
        this.target = activity
    }

    constructor(s1: androidx.fragment.app.s) : super(false) {
        this.mode = 1
        this.target = s1
    }


    /**
     * In mode 1, when s1.h is set, this clears its r flag, calls f(false), then z(true) and E() on
     * s1. It nulls s1.h in every case, so later progress events find no h and are ignored.
     */
    override fun handleOnBackCancelled() {
        when (this.mode) {
            1 -> {
                if (Log.isLoggable("FragmentManager", 3)) {
                    Objects.toString(this.target as androidx.fragment.app.s)
                }
                val s1 = this.target as androidx.fragment.app.s
                val h = s1.h
                if (h != null) {
                    h.r = false
                    h.f(false)
                    s1.z(true)
                    s1.E()
                    val it = (s1.n as ArrayList<*>).iterator()
                    while (it.hasNext()) {
                        it.next()!!.javaClass
                    }
                }
                s1.h = null
            }
            else -> super.handleOnBackCancelled()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleOnBackPressed() {
        when (this.mode) {
            0 -> {
                (this.target as Function1<BackPressCallback, Unit>).invoke(this)
            }
            1 -> {
                if (Log.isLoggable("FragmentManager", 3)) {
                    Objects.toString(this.target as androidx.fragment.app.s)
                }
                (this.target as androidx.fragment.app.s).J()
            }
            2 -> {
                val activity = this.target as AdvancedVideoPlayerActivity
                // A back press first leaves full screen; only a press made outside full screen
                // finishes the activity.
                if (activity.isFullScreen) {
                    activity.exitFullScreen()
                } else {
                    activity.finish()
                }
            }
            else -> {
                val activity = this.target as IncognitoActivity
                val fragment = activity.supportFragmentManager
                    .C(R.id.incognito_fragment_container)
                // The activity finishes when the container is empty, holds a fragment that is not
                // a WebFragment, or holds a WebFragment whose onBackPressed returns false.
                if (fragment !is WebFragment || !fragment.onBackPressed()) {
                    activity.finish()
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleOnBackProgressed(backEvent: BackEventData) {
        when (this.mode) {
            1 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(this.target as androidx.fragment.app.s)
                }
                val s1 = this.target as androidx.fragment.app.s
                // Progress is forwarded only while s1.h is set.
                if (s1.h != null) {
                    val it: Iterator<androidx.fragment.app.A> =
                        (s1.f(ArrayList(Collections.singletonList(s1.h)), 0, 1)
                            as HashSet<androidx.fragment.app.A>).iterator()
                    while (it.hasNext()) {
                        val a1: androidx.fragment.app.A = it.next()
                        a1.javaClass
                        if (Log.isLoggable("FragmentManager", 2)) {
                            val progress = backEvent.progress
                        }
                        val arrayList: java.util.ArrayList<TransitionListener> =
                            java.util.ArrayList<TransitionListener>()
                        val it2: Iterator<FragmentOperation> =
                            (a1.c as ArrayList<FragmentOperation>).iterator()
                        while (it2.hasNext()) {
                            arrayList.addAll(it2.next().transitionListeners)
                        }
                        // toSet drops repeats while keeping first-seen order, so operations with
                        // listeners [L1, L2] and [L2, L3] notify L1, L2 and L3 once each per
                        // event.
                        val arrayList2: List<TransitionListener> =
                            arrayList.toSet().toList()
                        var i = 0
                        val size = arrayList2.size
                        while (i < size) {
                            val transitionListener = arrayList2[i]
                            transitionListener.onProgress(backEvent, a1.a)
                            i++
                        }
                    }
                    val it3 = (s1.n as ArrayList<*>).iterator()
                    while (it3.hasNext()) {
                        it3.next()!!.javaClass
                    }
                }
            }
            else -> super.handleOnBackProgressed(backEvent)
        }
    }

    override fun handleOnBackStarted(backEvent: BackEventData) {
        when (this.mode) {
            1 -> {
                if (Log.isLoggable("FragmentManager", 3)) {
                    Objects.toString(this.target as androidx.fragment.app.s)
                }
                val s1 = this.target as androidx.fragment.app.s
                s1.w()
                s1.x(androidx.fragment.app.r(s1), false)
            }
            else -> super.handleOnBackStarted(backEvent)
        }
    }
}
