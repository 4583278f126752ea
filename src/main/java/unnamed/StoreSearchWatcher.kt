/*
 * Watches the store's search input: outside chat mode the send button is enabled, at full opacity,
 * only while the query has text; toggleChatMode enables it again when chat opens, where it closes
 * the chat.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.app.chromux.store.AiStoreFragment

class StoreSearchWatcher(private val fragment: AiStoreFragment) : TextWatcher {
    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable?) {
        if (fragment.viewModel.isChatOpen.value == true) return
        val hasQuery = !editable?.toString()?.trim().isNullOrEmpty()
        fragment.btnSend?.isEnabled = hasQuery
        fragment.btnSend?.alpha = if (hasQuery) 1.0f else 0.5f
    }
}
