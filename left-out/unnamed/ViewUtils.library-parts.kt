/*
 * Left out of the build: the library parts of unnamed/ViewUtils.kt as first recovered (the whole
 * file is kept here as it was). R8 merged into it androidx.core's ViewCompat
 * UnhandledKeyEventManager / KeyEventDispatcher code, androidx.customview PoolingContainer,
 * androidx.core FontProvider lookup, EditorInfoCompat surrounding text, Material's CamUtils
 * colour math and the abstract base of androidx.privacysandbox's TopicsManager. The app's part
 * (buildSearchUrl, searchEngineNames) stays in pending/unnamed/ViewUtils.kt.
 */
/*
 * Static helpers for key-event dispatch, font-provider lookup with signature checks, search-URL
 * building, colour math and editor surrounding-text extras. On releases before API 28, key
 * dispatch runs the listener, window and decor steps by hand. It keeps per-view state in view tags
 * and caches reflective lookups in companion fields, so each lookup runs at most once per process.
 * Font lookup resolves a content provider, checks its signing certificates against the request,
 * then queries it and turns each row into a file entry. The colour helpers share whitePoint and
 * convert between lightness, linear components and ARGB.
 */
package unnamed

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.SpannableStringBuilder
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import androidx.core.view.descendants
import com.app.chromux.R
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Collections

/**
 * Subclasses supply result, byte-write, flow-collection and failure handling; the companion holds
 * the static helpers, which need no instance.
 */
abstract class ViewUtils : ResultHandler {

    abstract fun onResult(result: MediaHistoryDaoImpl)

    @Throws(IOException::class)
    abstract fun writeBytes(position: Int, bytes: ByteArray, count: Int)

    abstract suspend fun collectFlow(request: TopicsRequest)

    abstract fun onFailure(error: Throwable)

    companion object {

        // Set after the first reflective lookup of onMenuKeyEvent, whether or not it succeeded, so
        // the lookup never repeats; onMenuKeyEventMethod stays null when the action bar class has
        // no such method.
        @JvmField
        var menuKeyChecked: Boolean = false
        @JvmField
        var onMenuKeyEventMethod: Method? = null
        // Same one-time caching for the dialog key-listener field; dialogKeyListenerField stays
        // null when the field is not found.
        @JvmField
        var dialogKeyListenerChecked: Boolean = false
        @JvmField
        var dialogKeyListenerField: Field? = null

        // Visits the given view first, then every descendant when it is a ViewGroup. Each visited
        // view ends up with a PoolingListenerHolder under the pooling tag, and one is created and
        // stored if the tag was empty.
        @JvmStatic
        fun ensurePoolingContainerListeners(view: View) {
            for (view2 in sequence<View> {
                yield(view)
                if (view is ViewGroup) {
                    yieldAll(view.descendants)
                }
            }) {
                var container = view2.getTag(R.id.pooling_container_listener_holder_tag) as PoolingListenerHolder?
                if (container == null) {
                    val holder = PoolingListenerHolder()
                    view2.setTag(R.id.pooling_container_listener_holder_tag, holder)
                    container = holder
                }
                val listeners = container.listeners
                val size = listeners.size - 1
                if (0 <= size) {
                    RuntimeHelpers.checkValue(listeners[size])
                    throw NullPointerException()
                }
            }
        }

        // A null handler gives null. Otherwise a dynamic proxy is built for the single interface
        // type, using this class's loader. Proxy.newProxyInstance throws IllegalArgumentException
        // when type is not an interface.
        @JvmStatic
        fun castProxy(type: Class<*>, handler: InvocationHandler?): Any? {
            if (handler == null) return null
            return type.cast(Proxy.newProxyInstance(
                ViewUtils::class.java.classLoader,
                arrayOf<Class<*>>(type),
                handler
            ))
        }

        // Only releases below API 28 do any work here; on newer ones the method returns false at
        // once.
        @JvmStatic
        fun dispatchUnhandledKeyEvent(view: View, event: KeyEvent): Boolean {
            val viewRegistry = ViewKeyCompat.viewRegistry
            var handled = false
            if (Build.VERSION.SDK_INT < 28) {
                val trackedViews = UnhandledKeyTracker.trackedViews
                // The tracker is created once per view and kept in a view tag, so capture state
                // and the last event survive across calls.
                var handler = view.getTag(R.id.tag_unhandled_key_event_manager) as UnhandledKeyTracker?
                if (handler == null) {
                    handler = UnhandledKeyTracker()
                    handler.viewsWithListeners = null
                    handler.capturedKeys = null
                    handler.lastEvent = null
                    view.setTag(R.id.tag_unhandled_key_event_manager, handler)
                }
                // Seeing the same KeyEvent object a second time returns false at once, so one
                // event is never processed twice. The weak reference keeps this check from holding
                // the event in memory.
                val weakRef = handler.lastEvent
                if (weakRef != null && weakRef.get() === event) {
                    return false
                }
                handler.lastEvent = WeakReference(event)

                // The key-code-to-view array is created lazily and stored on the tracker for later
                // calls.
                val sparseArray = if (handler.capturedKeys != null) {
                    handler.capturedKeys!!
                } else {
                    val arr = SparseArray<WeakReference<View>>()
                    handler.capturedKeys = arr
                    arr
                }
                var previous: WeakReference<View>? = null
                // For an event whose action is 1, the captured entry for its key code is taken and
                // removed; for other actions it is only read. Example: an entry stored under key
                // code 4 is found and kept for action 0, then found and deleted for action 1.
                if (event.action == 1) {
                    val index = sparseArray.indexOfKey(event.keyCode)
                    if (index >= 0) {
                        previous = sparseArray.valueAt(index)
                        sparseArray.removeAt(index)
                    }
                }
                if (previous == null) {
                    previous = sparseArray.get(event.keyCode)
                }
                // Any captured entry counts as handled, even when its weak reference was cleared
                // or the view is no longer attached.
                if (previous != null) {
                    val v = previous.get()
                    if (v != null && v.isAttachedToWindow) {
                        val listeners = v.getTag(R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                        if (listeners != null && (listeners.size - 1) >= 0) {
                            RuntimeHelpers.checkValue(listeners[listeners.size - 1])
                            throw NullPointerException()
                        }
                    }
                    handled = true
                }
            }
            return handled
        }

        // A null bt returns false. From API 28 on, bt's superDispatchKeyEvent does all the work.
        // On older releases, Activity and Dialog callbacks get a manual chain: a special handler
        // first, then the window, then pre-hierarchy dispatch on the decor view, and finally
        // KeyEvent.dispatch to the callback itself. Any other callback tries pre-hierarchy
        // dispatch on view, then bt.
        @JvmStatic
        fun dispatchKeyEventCompat(
            bt: KeyDispatchComponent?,
            view: View?,
            callback: Window.Callback?,
            event: KeyEvent
        ): Boolean {
            if (bt == null) {
                return false
            }
            if (Build.VERSION.SDK_INT >= 28) {
                return bt.superDispatchKeyEvent(event)
            } else if (callback is Activity) {
                val activity = callback
                activity.onUserInteraction()
                val window: Window = activity.window
                // The menu-key shortcut is tried only when window feature 8 is enabled, the key is
                // MENU and the activity has an action bar.
                if (window.hasFeature(8)) {
                    val actionBar: ActionBar? = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        if (!menuKeyChecked) {
                            try {
                                val method = actionBar.javaClass.getMethod(
                                    "onMenuKeyEvent",
                                    KeyEvent::class.java
                                )
                                onMenuKeyEventMethod = method
                            } catch (e: NoSuchMethodException) {
                                // ignore
                            }
                            menuKeyChecked = true
                        }
                        val m = onMenuKeyEventMethod
                        if (m != null) {
                            try {
                                val result = m.invoke(actionBar, event)
                                // A null or false result falls through to normal window dispatch,
                                // and reflection errors are ignored in the same way.
                                if (result != null && (result as Boolean)) {
                                    return true
                                }
                            } catch (e: IllegalAccessException) {
                                // ignore
                            } catch (e: InvocationTargetException) {
                                // ignore
                            }
                        }
                    }
                }
                // Each later step runs only if the earlier one did not consume the event; the
                // final KeyEvent.dispatch uses the decor view's dispatcher state when a decor view
                // exists.
                if (!window.superDispatchKeyEvent(event)) {
                    val decorView = window.decorView
                    if (!ViewKeyCompat.dispatchBeforeHierarchy(decorView, event)) {
                        return event.dispatch(
                            activity,
                            if (decorView != null) decorView.keyDispatcherState else null,
                            activity
                        )
                    }
                }
                // Reached when the window or pre-hierarchy dispatch consumed the event.
                return true
            } else if (callback is Dialog) {
                val dialog = callback
                // The private listener field is looked up only once and made accessible. A failed
                // lookup is cached as null, so the listener step is skipped on every later call.
                if (!dialogKeyListenerChecked) {
                    var field: Field? = null
                    try {
                        field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        field.setAccessible(true)
                    } catch (e: NoSuchFieldException) {
                        // ignore
                    }
                    dialogKeyListenerField = field
                    dialogKeyListenerChecked = true
                }
                val mOnKeyListenerField = dialogKeyListenerField
                var listener: DialogInterface.OnKeyListener? = null
                if (mOnKeyListenerField != null) {
                    try {
                        listener = mOnKeyListenerField.get(dialog) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        // ignore
                    }
                }
                // The dialog's own key listener runs before the window sees the event, and a true
                // result ends dispatch.
                if (listener != null && listener.onKey(dialog, event.keyCode, event)) {
                    return true
                }
                // The !! throws if the dialog has no window at this point.
                val window: Window = dialog.window!!
                if (!window.superDispatchKeyEvent(event)) {
                    val decorView = window.decorView
                    if (!ViewKeyCompat.dispatchBeforeHierarchy(decorView, event)) {
                        return event.dispatch(
                            dialog,
                            if (decorView != null) decorView.keyDispatcherState else null,
                            dialog
                        )
                    }
                }
                return true
            }
            // Fallback for callbacks that are neither an Activity nor a Dialog: bt is consulted
            // only when view is null or did not consume the event.
            return (view != null && ViewKeyCompat.dispatchBeforeHierarchy(view, event)
                    || bt.superDispatchKeyEvent(event))
        }

        // Throws NameNotFoundException when no provider has the authority or its package differs
        // from the request. A certificate mismatch returns statusCode 1 with null fonts. Otherwise
        // it returns statusCode 0 with one entry per cursor row, which is an empty array if the
        // query fails or returns no rows.
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun fetchFontFiles(context: Context, request: FontQuery): FontFetchResult {
            val packageManager = context.getPackageManager()
            val resources = context.getResources()

            val providerAuthority = request.authority
            var provider: ProviderInfo? = packageManager.resolveContentProvider(providerAuthority, 0)
                ?: throw PackageManager.NameNotFoundException("No package found for authority: $providerAuthority")
            val finalProvider = provider!!
            // The authority alone is not enough; the provider must also belong to exactly the
            // requested package.
            if (finalProvider.packageName != request.packageName) {
                throw PackageManager.NameNotFoundException(
                    "Found content provider $providerAuthority, but package was not ${request.packageName}"
                )
            }

            val providerInfo = packageManager.getPackageInfo(finalProvider.packageName, 64)
            val sigs = providerInfo.signatures
            val signatures = ArrayList<ByteArray>()
            for (s in sigs) {
                signatures.add(s.toByteArray())
            }

            // Both the provider's signatures and each candidate set are sorted with the same
            // comparator, so order does not matter. Example: provider [A, B] matches request set
            // [B, A].
            val comparator = byteArrayComparator
            Collections.sort(signatures, comparator)
            // When the request carries no certificates, the sets are loaded from resources with id
            // 0.
            val requestCertificatesList = request.certificates ?: FontCertificates.fromResources(resources, 0)
            // The provider is kept only if one of the certificate sets matches its signatures
            provider = null
            for (i in requestCertificatesList.indices) {
                val requestSignatures = ArrayList(requestCertificatesList[i])
                Collections.sort(requestSignatures, comparator)
                // A set of a different size can never match and is skipped, so [A] never matches a
                // provider signed with [A, B].
                if (signatures.size == requestSignatures.size) {
                    var j = 0
                    while (j < signatures.size) {
                        val requestBytes = requestSignatures[j]
                        val actualBytes = signatures[j]
                        if (!actualBytes.contentEquals(requestBytes)) {
                            break
                        }
                        j++
                    }
                    // j reaches the size only when every sorted pair is byte-equal; the first
                    // matching set ends the search.
                    if (j >= signatures.size) {
                        provider = finalProvider
                        break
                    }
                }
            }

            if (provider == null) {
                val response = FontFetchResult()
                response.statusCode = 1
                response.fonts = null
                return response
            }

            val uriString = provider.authority
            var outResults = ArrayList<FontFileEntry>()
            // Row URIs build on one of two bases: the provider root, or the root with a file path
            // segment.
            val providerUri: Uri = Uri.Builder().scheme("content").authority(uriString).build()
            val fileUri: Uri =
                Uri.Builder().scheme("content").authority(uriString).appendPath("file").build()

            val typeface: ProviderClientWrapper = if (Build.VERSION.SDK_INT < 24) {
                ProviderClientWrapper(context, providerUri, 0)
            } else {
                ProviderClientWrapper(context, providerUri, 1)
            }

            var cResults: Cursor? = null
            try {
                val selection = "query = ?"
                val columns = arrayOf(
                    "_id", "file_id", "font_ttc_index", "font_variation_settings",
                    "font_weight", "font_italic", "result_code"
                )
                // The request's query string is the single argument bound to the one placeholder
                // in the selection.
                val collections = Collections.singletonList(request.query)
                val args = collections.toTypedArray<String>()

                // A missing client or a RemoteException leaves the cursor null, which yields an
                // empty font array with status 0.
                cResults = if (typeface.client != null) {
                    try {
                        typeface.client!!.query(providerUri, columns, selection, args, null, null)
                    } catch (e: RemoteException) {
                        null
                    }
                } else {
                    null
                }

                if (cResults != null && cResults.getCount() > 0) {
                    val resultCodeIndex = cResults.getColumnIndex("result_code")
                    outResults = ArrayList()
                    val idIndex = cResults.getColumnIndex("_id")
                    val fileIdIndex = cResults.getColumnIndex("file_id")
                    val ttcIndexIndex = cResults.getColumnIndex("font_ttc_index")
                    val weightIndex = cResults.getColumnIndex("font_weight")
                    val italicIndex = cResults.getColumnIndex("font_italic")

                    while (cResults.moveToNext()) {
                        // Missing columns fall back to result code 0 and collection index 0.
                        val rc = if (resultCodeIndex != -1) cResults.getInt(resultCodeIndex) else 0

                        val ttcIndex = if (ttcIndexIndex != -1) cResults.getInt(ttcIndexIndex) else 0

                        // With a file_id column, id 7 becomes the file base URI with 7 appended;
                        // without it, the _id value is appended to the provider root instead.
                        val uri: Uri = if (fileIdIndex == -1) {
                            val id = cResults.getLong(idIndex)
                            ContentUris.withAppendedId(providerUri, id)
                        } else {
                            val fileId = cResults.getLong(fileIdIndex)
                            ContentUris.withAppendedId(fileUri, fileId)
                        }

                        // Weight defaults to 400. Italic is true only when the column exists and
                        // holds exactly 1, so a value of 2 reads as upright.
                        val weight = if (weightIndex != -1) cResults.getInt(weightIndex) else 400
                        val italic = italicIndex != -1 && cResults.getInt(italicIndex) == 1
                        outResults.add(FontFileEntry(uri, ttcIndex, weight, italic, rc))
                    }
                }
            } finally {
                // Runs on success and on exception, closing the cursor before releasing the
                // provider client.
                cResults?.close()
                typeface.client?.release()
            }

            // Status is 0 here even when outResults is empty.
            val files = outResults.toTypedArray()
            val response = FontFetchResult()
            response.statusCode = 0
            response.fonts = files
            return response
        }

        // Reads the stored engine name, with the first case as the default when nothing is stored,
        // and appends the encoded query to that engine's URL pattern.
        @JvmStatic
        fun buildSearchUrl(context: Context, query: String): String {
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val engine = prefs.getString("search_engine", "Google") ?: "Google"

            // Uri.encode percent-escapes reserved characters, so "a b&c" becomes "a%20b%26c" and
            // cannot break the query parameter.
            val encodedQuery = Uri.encode(query)

            // Unrecognised names fall back to the same pattern as the first case.
            return when (engine) {
                "Google" -> "https://www.google.com/search?q=$encodedQuery"
                "Bing" -> "https://www.bing.com/search?q=$encodedQuery"
                "DuckDuckGo" -> "https://duckduckgo.com/?q=$encodedQuery"
                "Yahoo" -> "https://search.yahoo.com/search?p=$encodedQuery"
                "Startpage" -> "https://www.startpage.com/sp/search?query=$encodedQuery"
                else -> "https://www.google.com/search?q=$encodedQuery" // Default to Google
            }
        }

        // Inputs below 1 give black and above 99 give white. Example for 50: fy = 66/116 ≈ 0.569,
        // its cube ≈ 0.1842, and that times the white point's Y of 100 gives Y ≈ 18.42.
        @JvmStatic
        fun labToArgb(lStar: Float): Int {
            if (lStar < 1.0f) return Color.BLACK
            if (lStar > 99.0f) return Color.WHITE

            val fy = (lStar + 16.0f) / 116.0f
            // Above 8 the Y ratio is fy cubed; at or below 8 it is the input divided by 903.2963.
            val yRatio = if (lStar > 8.0f) fy * fy * fy else lStar / 903.2963f
            var xRatio = fy * fy * fy
            // X and Z both use the cube of fy when that cube exceeds 0.008856452, and otherwise
            // both use the linear form (116·fy − 16)/903.2963.
            val aboveEpsilon = xRatio > 0.008856452f
            if (!aboveEpsilon) {
                xRatio = (fy * 116.0f - 16.0f) / 903.2963f
            }
            var zRatio = (fy * 116.0f - 16.0f) / 903.2963f
            if (aboveEpsilon) {
                zRatio = fy * fy * fy
            }
            // Each ratio is scaled by its white-point component before conversion to ARGB.
            val wp = whitePoint
            return ColorBlend.argbFromXyz(xRatio * wp[0], yRatio * wp[1], zRatio * wp[2])
        }

        // Applies the sRGB inverse transfer curve to a 0..255 channel and scales the result to
        // 0..100. Examples: 255 gives 100, 0 gives 0, and 10 gives ≈0.0392/12.92·100 ≈ 0.30 on the
        // linear branch.
        @JvmStatic
        fun argbToLinear(component: Int): Float {
            val normalized = component / 255f
            val linear = if (normalized <= 0.04045f) normalized / 12.92f else Math.pow(((normalized + 0.055f) / 1.055f).toDouble(), 2.4000000953674316).toFloat()
            return linear * 100f
        }

        // Creates the extras bundle if absent, then stores the text and selection under the
        // EditorInfoCompat keys so readers using that class find them.
        @JvmStatic
        fun setSurroundingText(
            editorInfo: EditorInfo, sourceText: CharSequence?, selectionHead: Int, selectionEnd: Int
        ) {
            if (editorInfo.extras == null) {
                editorInfo.extras = Bundle()
            }
            // A non-null text is wrapped in a new SpannableStringBuilder; a null text is stored as
            // null.
            val charSequence: CharSequence? = if (sourceText != null) SpannableStringBuilder(sourceText) else null
            editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", charSequence)
            editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead)
            editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd)
        }

        // Gives the same value labToArgb derives for lightness 50: (66/116)³ × 100 ≈ 18.42.
        @JvmStatic
        fun getWhiteLuminance(): Float {
            val d = (50.0f + 16.0) / 116.0
            return Math.pow(d, 3.0).toFloat() * 100.0f
        }

        @JvmField
        val srgbToXyzMatrix = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
        )

        @JvmField
        val xyzToSrgbMatrix = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
        )

        // X, Y and Z scale factors that labToArgb applies to its three ratios.
        @JvmField
        val whitePoint = floatArrayOf(95.047f, 100.0f, 108.883f)

        @JvmField
        val rgbToXyzMatrix = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
        )
        @JvmField
        val emptyStringArray = arrayOf<String>()
        // Orders signature byte arrays in fetchFontFiles so sets can be compared element by
        // element.
        @JvmField
        val byteArrayComparator = ByteArrayComparator(0)
        // The same five names that buildSearchUrl matches on.
        @JvmField
        val searchEngineNames = arrayOf(
            "Google", "Bing", "DuckDuckGo", "Yahoo", "Startpage"
        )
    }

}
