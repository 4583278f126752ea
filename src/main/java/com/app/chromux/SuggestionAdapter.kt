/*
 * Shows a list of suggestion strings, each as a row with a search icon, and passes the tapped
 * string to onSuggestionClick. submitList replaces the whole backing list and redraws every row.
 * The view holder is an inner class, so it reaches the adapter's callback directly, and
 * onBindViewHolder hands it one string at a time.
 */
package com.app.chromux

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// This class manages the list of autocomplete suggestions for the search bar
class SuggestionAdapter(
    private val onSuggestionClick: (String) -> Unit
) : RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    /**
     * The adapter owns this list. submitList copies the caller's strings in, so later changes to
     * the caller's list show only after the next submitList.
     */
    private val suggestions = mutableListOf<String>()

    // Call this to update the list of suggestions displayed
    fun submitList(newSuggestions: List<String>) {
        // An empty input leaves no rows. Duplicates are kept and shown as separate rows.
        suggestions.clear()
        suggestions.addAll(newSuggestions)
        notifyDataSetChanged()
    }

    // Holds the views of one suggestion row
    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textSuggestion: TextView = itemView.findViewById(R.id.text_suggestion)
        /**
         * bind always sets ic_search on this view, whatever the suggestion.
         */
        private val iconTrending: ImageView = itemView.findViewById(R.id.icon_trending)

        fun bind(suggestion: String) {
            textSuggestion.text = suggestion
            iconTrending.setImageResource(R.drawable.ic_search)

            // Trigger the callback when a user taps this specific item row
            itemView.setOnClickListener {
                onSuggestionClick(suggestion)
            }
        }
    }

    // Standard Android RecyclerView lifecycle methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_suggestion, parent, false)
        return SuggestionViewHolder(view)
    }

    /**
     * position indexes suggestions directly. It stays in range because getItemCount reports the
     * size of the same list.
     */
    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(suggestions[position])
    }

    override fun getItemCount(): Int = suggestions.size
}
