/*
 * Bottom sheet that lists the deals held by SavedDealsManager. The manager is created in onCreate,
 * and the views and adapter are set up in onViewCreated. After a delete or a clear-all,
 * refreshDeals reloads every deal from the manager, sorts them newest first, and switches between
 * the list and the empty layout. A tap opens the deal (OpenDealAction), and tracking toggles write
 * through to the manager (DealTrackingToggle).
 */
package com.app.chromux.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import unnamed.DealTrackingToggle
import unnamed.OpenDealAction
import unnamed.SavedDealsManager

class SavedDealsBottomSheet : BottomSheetDialogFragment() {

    internal lateinit var savedDealsManager: SavedDealsManager
    private lateinit var adapter: SavedDealsAdapter
    
    // UI Views
    private lateinit var recycler: RecyclerView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var txtClearAll: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated runs, because the adapter callbacks and refreshDeals
        // both depend on it.
        savedDealsManager = SavedDealsManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saved_deals_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.recycler_saved_deals)
        layoutEmpty = view.findViewById(R.id.layout_saved_empty)
        txtClearAll = view.findViewById(R.id.txt_clear_all)

        // Setup Adapter
        adapter = SavedDealsAdapter(
            // Opens the deal in a new tab
            onItemClicked = OpenDealAction(this),
            onItemDeleted = { deal ->
                savedDealsManager.removeDeal(deal.product.url)
                refreshDeals()
            },
            // The adapter redraws the row itself; only the stored state is updated, with a toast
            onItemTracked = DealTrackingToggle(this)
        )

        recycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The qualified this is needed because, inside apply, a plain adapter would refer to
            // the RecyclerView's own property.
            adapter = this@SavedDealsBottomSheet.adapter
        }
        
        refreshDeals()

        txtClearAll.setOnClickListener {
            // Clear All Logic
            val currentDeals = savedDealsManager.getSavedDeals()
            currentDeals.forEach {
                savedDealsManager.removeDeal(it.product.url)
            }
            refreshDeals()
        }
    }

    internal fun refreshDeals() {
        // Sort by Newest First
        val deals = savedDealsManager.getSavedDeals().sortedByDescending { it.timestamp }

        // When the list is empty, the adapter is not resubmitted. Hiding the recycler keeps its
        // old rows out of view, and the clear-all control is hidden because there is nothing to
        // remove.
        if (deals.isEmpty()) {
            recycler.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
            txtClearAll.visibility = View.GONE
        } else {
            recycler.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
            txtClearAll.visibility = View.VISIBLE
            adapter.submitData(deals)
        }
    }
}
