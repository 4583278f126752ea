/*
 * Predicate that matches chat messages whose id is exactly "thinking".
 */
package unnamed

import com.app.chromux.store.model.ChatMessage

object ThinkingMessageFilter : (ChatMessage) -> Boolean
{
    override fun invoke(message: ChatMessage): Boolean = message.id == "thinking"
}
