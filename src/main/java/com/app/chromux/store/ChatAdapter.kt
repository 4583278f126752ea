/*
 * Renders a chat transcript as three kinds of rows: a user bubble, a plain AI reply that can pulse
 * while a reply is pending, and an AI reply that carries product cards grouped into one horizontal
 * carousel per platform. getItemViewType picks the row kind from each message, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder sends the message to that holder's bind.
 * Product taps go back through onProductClick, which each nested ProductCarouselAdapter also
 * receives, and swipe-mode requests go through onSwipeModeClick. The whole list is swapped at once
 * through updateMessages.
 */
package com.app.chromux.store

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.store.model.ChatMessage
import com.app.chromux.store.model.Product

/**
 * messages is a var because updateMessages replaces the list reference; it is never edited in
 * place.
 */
class ChatAdapter(
    private var messages: List<ChatMessage>,
    private val onProductClick: (Product) -> Unit,
    private val onSwipeModeClick: (List<Product>) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These ids link getItemViewType to onCreateViewHolder, so a new row kind needs a case in
     * both.
     */
    companion object {
        private const val VIEW_TYPE_USER = 1
        private const val VIEW_TYPE_AI = 2
        private const val VIEW_TYPE_AI_WITH_CAROUSEL = 3
    }

    inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.txt_user_message)

        fun bind(msg: ChatMessage) {
            text.text = msg.text
        }
    }

    inner class AiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.txt_ai_message)
        /**
         * The animator belongs to the holder, not the message, so it outlives a rebind when
         * RecyclerView recycles the holder.
         */
        private var thinkingAnimator: ObjectAnimator? = null

        init {
            text.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) { thinkingAnimator?.resume() }
                override fun onViewDetachedFromWindow(v: View) { thinkingAnimator?.pause() }
            })
        }

        fun bind(msg: ChatMessage) {
            if (msg.isThinking) {
                text.text = "Chromux AI soch raha hai... 🤔"
                // Without this check, rebinding a row that is still thinking would start a second
                // animator on the same view.
                if (thinkingAnimator == null) {
                    thinkingAnimator = ObjectAnimator.ofFloat(text, "alpha", 0.4f, 1f).apply {
                        duration = 600
                        repeatCount = ObjectAnimator.INFINITE
                        repeatMode = ObjectAnimator.REVERSE
                        start()
                    }
                }
            } else {
                text.text = msg.text
                // Cancelling leaves alpha wherever the pulse stopped, for example 0.6, so alpha is
                // set back to 1 afterwards.
                thinkingAnimator?.cancel()
                thinkingAnimator = null
                text.alpha = 1f
            }
        }
    }

    inner class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.txt_ai_message)
        private val container: ViewGroup = view.findViewById(R.id.layout_brand_carousels_container)
        private val btnSwipe: View = view.findViewById(R.id.btn_open_swipe)

        fun bind(msg: ChatMessage) {
            text.text = msg.text
            // The holder is recycled, so carousels left from an earlier message must be removed
            // before new ones are added.
            container.removeAllViews()

            val products = msg.products
            // Products without a platform are grouped under "Recommended"; group order follows first appearance
            val groupedProducts = products.groupBy { it.platform?.trim()?.takeIf { p -> p.isNotEmpty() } ?: "Recommended" }
            val inflater = LayoutInflater.from(itemView.context)

            groupedProducts.forEach { (platformName, platformProducts) ->
                val platformView = inflater.inflate(R.layout.item_brand_carousel, container, false)
                
                val txtTitle = platformView.findViewById<TextView>(R.id.txt_brand_title)
                val recyclerProducts = platformView.findViewById<RecyclerView>(R.id.recycler_brand_products)

                // A group key of "Recommended" becomes "recommended" and then "Recommended
                // Products".
                txtTitle.text = platformName.lowercase().replaceFirstChar { it.uppercase() } + " Products"
                
                // The match ignores case, and any name outside the four listed falls back to the
                // primary colour.
                val colorResId = when (platformName.lowercase()) {
                    "amazon" -> R.color.platform_amazon
                    "flipkart" -> R.color.platform_flipkart
                    "meesho" -> R.color.platform_meesho
                    "myntra" -> R.color.platform_myntra
                    else -> R.color.primary
                }
                txtTitle.setTextColor(ContextCompat.getColor(itemView.context, colorResId))

                recyclerProducts.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                // Each platform group gets its own adapter holding only that group's products.
                recyclerProducts.adapter = ProductCarouselAdapter(platformProducts, onProductClick)

                container.addView(platformView)
            }

            // With three products the button shows and with two it hides; the listener is set
            // again on every bind, so it always passes the current message's full, ungrouped
            // product list.
            if (msg.products.size > 2) {
                btnSwipe.visibility = View.VISIBLE
                btnSwipe.setOnClickListener { onSwipeModeClick(msg.products) }
            } else {
                btnSwipe.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int = messages.size

    override fun getItemViewType(position: Int): Int {
        val msg = messages[position]
        // The user check comes first, so a user message that has products still shows as a plain
        // bubble.
        return when {
            msg.isUser -> VIEW_TYPE_USER
            msg.products.isNotEmpty() -> VIEW_TYPE_AI_WITH_CAROUSEL
            else -> VIEW_TYPE_AI
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any unknown view type falls back to the plain AI layout.
        return when (viewType) {
            VIEW_TYPE_USER -> UserViewHolder(inflater.inflate(R.layout.item_chat_user, parent, false))
            VIEW_TYPE_AI -> AiViewHolder(inflater.inflate(R.layout.item_chat_ai, parent, false))
            VIEW_TYPE_AI_WITH_CAROUSEL -> CarouselViewHolder(inflater.inflate(R.layout.item_chat_product_carousel, parent, false))
            else -> AiViewHolder(inflater.inflate(R.layout.item_chat_ai, parent, false))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        val msg = messages[position]
        // The holder's class, fixed when it was created for its view type, decides which bind
        // runs.
        when (holder) {
            is UserViewHolder -> holder.bind(msg)
            is AiViewHolder -> holder.bind(msg)
            is CarouselViewHolder -> holder.bind(msg)
        }
    }

    fun updateMessages(newMessages: List<ChatMessage>) {
        this.messages = newMessages
        // Every visible row is rebound, which also reruns the thinking-animation logic in
        // AiViewHolder.
        notifyDataSetChanged()
    }
}
