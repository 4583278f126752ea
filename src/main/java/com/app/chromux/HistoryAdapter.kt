/*
 * Shows history entries as rows with a title, URL, time and favicon, and sends taps to the two
 * callbacks. Selection mode and the selected ids come in only through setSelectionMode, which
 * rebinds every row. In selection mode a tap, a long press and a checkbox tap all go to
 * onHistoryLongClick. The backing list is the caller's own list object, changed in place by
 * removeHistoryItem and updateList.
 */
package com.app.chromux

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.databinding.ItemHistoryBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import com.app.chromux.history.data.HistoryEntity as HistoryItem

class HistoryAdapter(
    private var historyList: MutableList<HistoryItem>,
    private val onHistoryClick: (HistoryItem) -> Unit,
    private val onHistoryLongClick: (HistoryItem) -> Unit
) : RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    private var selectedItems = mutableSetOf<String>()
    private var isSelectionMode = false

    inner class HistoryViewHolder(private val binding: ItemHistoryBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(historyItem: HistoryItem) {
            with(binding) {
                textTitle.text = historyItem.title
                textUrl.text = historyItem.url

                // Uses a 24-hour clock and month abbreviations in the device locale.
                val dateFormat = SimpleDateFormat("MMM dd, yyyy 'at' HH:mm", Locale.getDefault())
                textTimestamp.text = dateFormat.format(Date(historyItem.timestamp))

                // The whole stored URL, not just its host, is passed as the domain parameter.
                val faviconUrl = "https://www.google.com/s2/favicons?domain=${historyItem.url}"
                // Loads a 32x32 favicon in RGB_565, which uses 2 bytes per pixel instead of 4. The
                // history icon shows while it loads and on an error or after the 3000 ms timeout.
                Glide.with(imgFavicon.context)
                    .load(faviconUrl)
                    .placeholder(R.drawable.ic_history)
                    .error(R.drawable.ic_history)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(32, 32)
                    .timeout(3000)
                    .into(imgFavicon)

                if (isSelectionMode) {
                    checkboxSelection.isVisible = true
                    checkboxSelection.isChecked = isItemSelected(historyItem)
                    imgArrow.isVisible = false
                } else {
                    checkboxSelection.isVisible = false
                    imgArrow.isVisible = true
                }

                // Both branches set a colour because rows are recycled. Without the transparent
                // reset, a reused row would keep an earlier highlight.
                root.setBackgroundColor(
                    if (isSelectionMode && isItemSelected(historyItem)) {
                        root.context.getColor(android.R.color.holo_blue_light)
                    } else {
                        root.context.getColor(android.R.color.transparent)
                    }
                )

                // The listeners are set again on every bind so they capture this row's current
                // item.
                root.setOnClickListener {
                    if (isSelectionMode) onHistoryLongClick(historyItem)
                    else onHistoryClick(historyItem)
                }
                root.setOnLongClickListener {
                    onHistoryLongClick(historyItem)
                    true
                }
                checkboxSelection.setOnClickListener {
                    onHistoryLongClick(historyItem)
                }
            }
        }
    }

    fun setSelectionMode(enabled: Boolean, selected: Set<String>) {
        isSelectionMode = enabled
        // The set is copied, so later changes to the caller's set have no effect here until the
        // next call.
        selectedItems = selected.toMutableSet()
        notifyDataSetChanged()
    }

    fun getHistoryItemAt(position: Int): HistoryItem = historyList[position]

    fun removeHistoryItem(position: Int) {
        // Notifying only this position lets later rows shift up with an animation instead of a
        // full rebind.
        historyList.removeAt(position)
        notifyItemRemoved(position)
    }

    fun isItemSelected(historyItem: HistoryItem): Boolean = selectedItems.contains(historyItem.id)

    fun updateList(newList: List<HistoryItem>) {
        // If the caller passes back the same list object, clearing would empty the source too and
        // addAll would add nothing, so only a refresh is sent.
        if (historyList === newList) {
            notifyDataSetChanged()
            return
        }
        historyList.clear()
        historyList.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemHistoryBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(historyList[position])
    }

    override fun getItemCount(): Int = historyList.size
}
