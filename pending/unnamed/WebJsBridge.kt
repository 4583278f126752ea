/*
 * Exposes methods to page JavaScript that bookmark the page, copy text and share a link; each call
 * is posted to the UI thread of the fragment's activity and shows a toast or chooser there.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.app.chromux.R
import com.app.chromux.WebFragment

class WebJsBridge(private val fragment: WebFragment) {

    @JavascriptInterface
    fun bookmarkPage(url: String, title: String) {
        try {
            // JavaScript interface calls arrive on a background thread, so UI work is posted here;
            // when the fragment has no activity the call is silently dropped.
            fragment.activity?.runOnUiThread {
                fragment.apply {
                    // Stores the bookmark, then sets the nav bar bookmark button's image to
                    // R.drawable.bookmark.
                    bookmarkManager.add(title, url)
                    binding.webnav.bookmarkButton.setImageResource(R.drawable.bookmark)
                    Toast.makeText(requireContext(), R.string.bookmark_added, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in bookmarkPage", e)
        }
    }

    @JavascriptInterface
    fun copyToClipboard(text: String) {
        try {
            fragment.activity?.runOnUiThread {
                val clipboard =
                    fragment.requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The same text is passed as both the clip label and its content.
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                Toast.makeText(fragment.requireContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in copyToClipboard", e)
        }
    }

    @JavascriptInterface
    fun shareUrl(url: String, title: String) {
        try {
            fragment.activity?.runOnUiThread {
                // Wrapping the intent in a chooser makes the system list every app that accepts
                // plain text.
                fragment.requireContext()
                    .startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).apply {
                                type = "text/plain"
                                // The shared body is the title, a newline, then the URL.
                                putExtra(Intent.EXTRA_TEXT, "$title\n$url")
                            },
                            "Share Article",
                        )
                    )
            }
        } catch (e: Exception) {
            Log.e("ChromuxJSInterface", "Error in shareUrl", e)
        }
    }
}
