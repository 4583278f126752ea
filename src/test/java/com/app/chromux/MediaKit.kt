/*
 * Shared steps of the downloads, media, player and widget tests: run the main looper, wait for
 * work on real threads, read what a RecyclerView shows, and join the player screens to
 * VideoPlayerService the way the system does.
 */
package com.app.chromux

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

internal fun runUi(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper until check holds; at most 5 s, since IO work runs on real threads. */
internal fun eventually(seen: () -> Any? = { "" }, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!check() && System.currentTimeMillis() < end) { runUi(20); Thread.sleep(20) }
    assertTrue("condition not met in 5 s; seen: ${seen()}", check())
}

/**
 * The manifest's androidx.startup provider (WorkManager, process lifecycle), which a device runs
 * at process start and Robolectric does not install by itself.
 */
internal fun installStartupProvider() {
    if (!WorkManager.isInitialized()) {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.app.chromux.androidx-startup")
    }
}

/** Texts of the view textId in all rows of a RecyclerView, in adapter order (scrolling to each). */
internal fun rowTexts(rv: RecyclerView, textId: Int): List<String> {
    runUi()
    val texts = sortedMapOf<Int, String>()
    for (pos in 0 until (rv.adapter?.itemCount ?: 0)) {
        if (pos !in texts) { rv.scrollToPosition(pos); runUi() }
        for (i in 0 until rv.childCount) {
            val row = rv.getChildAt(i)
            val at = rv.getChildAdapterPosition(row)
            if (at >= 0) texts[at] = row.findViewById<TextView>(textId).text.toString()
        }
    }
    return texts.values.toList()
}

internal fun rowWith(rv: RecyclerView, textId: Int, text: String): View = scrollToRow(rv, textId, text)

/**
 * Starts activityClass with intent and joins it to a VideoPlayerService as the system would: the
 * service gets the start intents the screen sent (the player's ACTION_PREPARE_PLAYLIST), then the
 * screen's bindService is answered with the service's binder.
 */
internal fun <T : Activity> startBoundToPlayer(
    activityClass: Class<T>, intent: Intent,
    service: ServiceController<VideoPlayerService> = Robolectric.buildService(VideoPlayerService::class.java).create()
): Pair<ActivityController<T>, ServiceController<VideoPlayerService>> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, VideoPlayerService::class.java), service.get().onBind(null))
    val controller = Robolectric.buildActivity(activityClass, intent).create()
    generateSequence { shadowOf(app).nextStartedService }
        // bindService's intent is recorded among them too; it carries no action and starts nothing
        .filter { it.component?.className == VideoPlayerService::class.java.name && it.action != null }
        .forEachIndexed { i, start -> service.withIntent(start).startCommand(0, i + 1) }
    controller.start().resume().visible()
    runUi()
    return controller to service
}

/** Scrolls a RecyclerView row by row until a row's textId reads text, and returns that row. */
internal fun scrollToRow(rv: RecyclerView, textId: Int, text: String): View {
    for (pos in 0 until rv.adapter!!.itemCount) {
        rv.scrollToPosition(pos)
        runUi()
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }?.let { return it }
    }
    error("no row reads $text")
}

/** Texts of the snackbars shown under root. */
internal fun shownSnackbars(root: View): List<String> {
    runUi()
    val out = mutableListOf<String>()
    fun walk(v: View) {
        if (v.id == com.google.android.material.R.id.snackbar_text) out += (v as TextView).text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return out
}
