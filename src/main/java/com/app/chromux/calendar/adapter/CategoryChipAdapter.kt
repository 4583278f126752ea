/*
 * Renders a row of category chips and marks the one whose id equals selectedCategoryId. Taps go to
 * onCategoryClick without changing the selection; the caller sets it through
 * updateSelectedCategory, which rebinds every chip so the old chip loses its highlight and the new
 * one gains it.
 */
package com.app.chromux.calendar.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import unnamed.CategoryItem

class CategoryChipAdapter(
    private val categories: List<CategoryItem>,
    private var selectedCategoryId: String,
    private val onCategoryClick: (CategoryItem) -> Unit
) : RecyclerView.Adapter<CategoryChipAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_calendar_category_chip, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = categories[position]
        // Selection is plain id equality: with selectedCategoryId "all", only the chip whose id is
        // "all" is highlighted, and an id that matches no item leaves every chip unselected.
        val isSelected = item.id == selectedCategoryId
        holder.bind(item, isSelected, onCategoryClick)
    }

    override fun getItemCount(): Int = categories.size

    fun updateSelectedCategory(newCategoryId: String) {
        selectedCategoryId = newCategoryId
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)

        fun bind(item: CategoryItem, isSelected: Boolean, onCategoryClick: (CategoryItem) -> Unit) {
            txtCategoryName.text = item.name
            
            // Both branches set the background and text color, so a recycled chip never keeps the
            // previous item's style.
            if (isSelected) {
                txtCategoryName.setBackgroundResource(R.drawable.bg_category_chip_active)
                txtCategoryName.setTextColor(Color.BLACK)
            } else {
                txtCategoryName.setBackgroundResource(R.drawable.bg_category_chip_inactive)
                txtCategoryName.setTextColor(itemView.context.getColor(R.color.text_secondary_theme))
            }
            
            txtCategoryName.setOnClickListener {
                onCategoryClick(item)
            }
        }
    }
}
