/*
 * A RecyclerView adapter that shows a list of festivals, each paired with a day count.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder passes each pair to
 * ViewHolder.bind. bind fills in the texts, the color bar, the date, the countdown badge and the
 * click handler. updateItems swaps in a whole new list and redraws every row.
 */
package com.app.chromux.calendar.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.Festival

/**
 * Each pair holds a festival and a day count, in that order. The list order is the on-screen
 * order, and the list is only replaced as a whole through updateItems.
 */
class UpcomingFestivalAdapter(
    private var items: List<Pair<Festival, Int>>,
    private val onItemClick: (Festival) -> Unit
) : RecyclerView.Adapter<UpcomingFestivalAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryColorBar: View = itemView.findViewById(R.id.categoryColorBar)
        private val txtFestivalEmoji: TextView = itemView.findViewById(R.id.txtFestivalEmoji)
        private val txtFestivalName: TextView = itemView.findViewById(R.id.txtFestivalName)
        private val txtFestivalHindiName: TextView = itemView.findViewById(R.id.txtFestivalHindiName)
        private val txtFestivalDate: TextView = itemView.findViewById(R.id.txtFestivalDate)
        private val countdownBadge: TextView = itemView.findViewById(R.id.countdownBadge)

        /**
         * Parses the yyyy-MM-dd form and writes it back as the day without a leading zero plus the
         * full English month name. A null date shows a placeholder. A string that fails to parse
         * is shown as it stands, so a bad date never breaks the row.
         */
        private fun formatFestivalDate(dateStr: String?): String {
            if (dateStr == null) return "Date TBA"
            return try {
                // New formatters on every call mean no SimpleDateFormat instance is shared between
                // calls.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val outSdf = SimpleDateFormat("d MMMM", Locale.US)
                val date = sdf.parse(dateStr)
                if (date != null) outSdf.format(date) else dateStr
            } catch (e: Exception) {
                dateStr
            }
        }

        /**
         * Holders are recycled, so every view, the badge background and the click listener are set
         * again on each bind. That way no state from a previous festival is left behind.
         */
        fun bind(festival: Festival, daysLeft: Int, onItemClick: (Festival) -> Unit) {
            // Bind texts
            txtFestivalEmoji.text = festival.emoji
            txtFestivalName.text = festival.name
            txtFestivalHindiName.text = festival.nameHindi

            // Category color bar
            try {
                // Color.parseColor throws on strings it cannot read, and the catch covers any
                // exception here, including a missing color.
                categoryColorBar.setBackgroundColor(Color.parseColor(festival.color))
            } catch (e: Exception) {
                // Fall back to orange when the color cannot be parsed
                categoryColorBar.setBackgroundColor(Color.parseColor("#FF9800"))
            }

            // Format date
            val formattedDateStr = formatFestivalDate(festival.date)
            txtFestivalDate.text = formattedDateStr

            // Countdown Badge
            when (daysLeft) {
                0 -> {
                    countdownBadge.text = "TODAY 🎉"
                    countdownBadge.setBackgroundResource(R.drawable.bg_upcoming_countdown_badge)
                }
                1 -> {
                    countdownBadge.text = "Tomorrow"
                    // Only this branch replaces the drawable with a plain color. The other two
                    // branches set the drawable back, so a recycled badge does not keep this
                    // color.
                    countdownBadge.setBackgroundColor(Color.parseColor("#E65100"))
                }
                else -> {
                    countdownBadge.text = "$daysLeft Days Left"
                    countdownBadge.setBackgroundResource(R.drawable.bg_upcoming_countdown_badge)
                }
            }

            // The listener captures the festival bound right now, so a recycled row reports its
            // current item.
            itemView.setOnClickListener {
                onItemClick(festival)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_upcoming_festival, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item.first, item.second, onItemClick)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The old list is dropped and every row is rebound, since no diff is computed.
     */
    fun updateItems(newItems: List<Pair<Festival, Int>>) {
        this.items = newItems
        notifyDataSetChanged()
    }
}
