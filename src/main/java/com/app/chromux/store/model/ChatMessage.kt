/*
 * Holds one chat entry, flagged by isUser, with a millisecond creation timestamp and optional
 * attached products.
 */
package com.app.chromux.store.model

data class ChatMessage(
    val id: String,
    val text: String,
    val isUser: Boolean,
    val timestamp: Long = System.currentTimeMillis(),
    val products: List<Product> = emptyList(),
    val isThinking: Boolean = false,
)
