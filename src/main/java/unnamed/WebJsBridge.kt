/*
 * Exposes methods to page JavaScript that bookmark the page, copy text and share a link; each call
 * is posted to the UI thread of the fragment's activity and shows a toast or chooser there.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.app.chromux.R
import com.app.chromux.WebFragment

class WebJsBridge(val fragment: WebFragment) {

    @JavascriptInterface
    fun bookmarkPage(url: String, title: String) {
        try {
            // JavaScript interface calls arrive on a background thread, so UI work is posted here;
            // when the fragment has no activity the call is silently dropped. WebTask mode 0 runs
            // the fragment's bookmarkPage, which checks the URL and shows the result.
            fragment.activity?.runOnUiThread(WebTask(url, title, 0, this))
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in bookmarkPage", e)
        }
    }

    @JavascriptInterface
    fun copyToClipboard(text: String) {
        try {
            fragment.activity?.runOnUiThread {
                val context = fragment.context ?: return@runOnUiThread
                val clipboard =
                    context
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The same text is passed as both the clip label and its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in copyToClipboard", e)
        }
    }

    @JavascriptInterface
    fun shareUrl(url: String, title: String) {
        try {
            // WebTask mode 1 runs the fragment's shareCurrentPage, which falls back to the page's
            // own URL and title when the page passes blank ones. The shared body is the title, a
            // newline, then the URL.
            fragment.activity?.runOnUiThread(WebTask(this, url, title))
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in shareUrl", e)
        }
    }
}
