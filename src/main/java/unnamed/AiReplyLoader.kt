/*
 * Fetches a reply for the prompt on the IO dispatcher, swaps any thinking placeholders in
 * chatHistory for it, and posts a copy of the history to feeds.
 */
package unnamed

import com.app.chromux.store.model.ChatMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AiReplyLoader(
	private val viewModel: AiStoreViewModel,
	private val prompt: String
) {
	suspend fun load() {
		val reply = withContext(Dispatchers.IO) {
			chatRequest(viewModel, prompt)
		}
		viewModel.chatHistory.removeAll { it.isThinking }
		viewModel.chatHistory.add(ChatMessage(
			id = "ai_" + System.currentTimeMillis(),
			text = reply.first,
			isUser = false,
			products = reply.second
		))
		viewModel.feeds.postValue(viewModel.chatHistory.toList())
	}
}
