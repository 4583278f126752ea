/*
 * Binds a month grid of CalendarDay items to RecyclerView cells. The adapter holds the current
 * list and forwards clicks through onDayClick, and updateDays swaps the whole list and rebinds
 * every cell. Each DayViewHolder first clears its today highlight, festival dot and click handler,
 * then applies them again, so only days of the current month become clickable and show markers.
 */
package com.app.chromux.calendar.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import unnamed.CalendarDay

class CalendarDayAdapter(
    private var days: List<CalendarDay>,
    private val onDayClick: (CalendarDay) -> Unit
) : RecyclerView.Adapter<CalendarDayAdapter.DayViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_day, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(days[position], onDayClick)
    }

    override fun getItemCount(): Int = days.size

    fun updateDays(newDays: List<CalendarDay>) {
        days = newDays
        notifyDataSetChanged()
    }

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtDayNumber: TextView = itemView.findViewById(R.id.txtDayNumber)
        private val todayBg: View = itemView.findViewById(R.id.todayBg)
        private val festivalDot: View = itemView.findViewById(R.id.festivalDot)

        /**
         * Recycled holders keep the previous day's state, so the resets below must run before any
         * styling; without them a today circle, dot or click handler could appear on the wrong
         * cell.
         */
        fun bind(day: CalendarDay, onDayClick: (CalendarDay) -> Unit) {
            txtDayNumber.text = day.dayOfMonth.toString()
            
            // Reset states
            todayBg.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the dot's space, so cells with and without
            // festivals stay aligned.
            festivalDot.visibility = View.INVISIBLE
            itemView.setOnClickListener(null)
            itemView.isClickable = false
            
            // Apply styles based on day
            if (day.isCurrentMonth) {
                txtDayNumber.setTextColor(itemView.context.getColor(R.color.text_primary_theme))
                
                if (day.isToday) {
                    todayBg.visibility = View.VISIBLE
                    txtDayNumber.setTextColor(Color.BLACK)
                }

                // Show festival dot if there are any festivals
                if (day.festivals.isNotEmpty()) {
                    festivalDot.visibility = View.VISIBLE
                    // Only the first festival's color tints the dot, even when the day has
                    // several.
                    val firstFestival = day.festivals.first()
                    try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, such as six hex digits without the leading '#', and the catch
                        // then uses a fixed fallback tint.
                        festivalDot.background.setTint(Color.parseColor(firstFestival.color))
                    } catch (e: Exception) {
                        festivalDot.background.setTint(Color.parseColor("#FF2A6D"))
                    }
                }
                itemView.isClickable = true
                itemView.setOnClickListener {
                    onDayClick(day)
                }
            } else {
                // Days from prev/next months shown dimmer and non-clickable
                txtDayNumber.setTextColor(itemView.context.getColor(R.color.text_secondary_theme))
            }
        }
    }
}
