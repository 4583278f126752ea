/*
 * Shows a full-screen dialog that deals out a list of products as a stack of cards, where the user
 * skips or saves the top card. Products are read from the fragment arguments in onCreate, and the
 * stack is built in onViewCreated. The skip and save buttons slide the card at adapter position 0
 * off screen, handing the holder and this fragment to an animation listener. saveDeal stores a
 * product and counts it, and checkIfDone swaps the stack for a summary once the list is empty.
 */
package com.app.chromux.store

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import unnamed.SavedDealsManager
import unnamed.SwipeDealAnimatorListener
import unnamed.SwipeDealTouchCallback

class SwipeDealsFragment : DialogFragment() {

    lateinit var products: MutableList<Product>
    /**
     * Kept only in memory and used solely for the summary text in checkIfDone.
     */
    private var saveCount = 0
    /**
     * While true, swipeTopItem ignores further taps; it is set here and is public so other code
     * can clear it.
     */
    var isAnimating = false

    lateinit var adapter: SwipeCardAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var layoutDone: View
    private lateinit var txtSavedCount: TextView
    private lateinit var btnCloseOverlay: View
    private lateinit var savedDealsManager: SavedDealsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // On API 33 and above the list is read through BundleCompat, and on older versions
        // through the deprecated getSerializable with ARG_PRODUCTS. A missing or wrongly typed
        // argument gives an empty list instead of a crash, and toMutableList always makes a new
        // mutable copy.
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        products = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arguments?.let { BundleCompat.getSerializable(it, ARG_PRODUCTS, ArrayList::class.java) } as? ArrayList<Product> else arguments?.getSerializable(ARG_PRODUCTS) as? ArrayList<Product>)
            ?.toMutableList() ?: mutableListOf()
        savedDealsManager = SavedDealsManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_swipe_deals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.recycler_swipe_stack)
        layoutDone = view.findViewById(R.id.layout_swipe_done)
        txtSavedCount = view.findViewById(R.id.txt_saved_count)
        btnCloseOverlay = view.findViewById(R.id.btn_close_overlay)

        setupRecyclerView()

        val btnSkip = view.findViewById<FloatingActionButton>(R.id.btn_swipe_skip)
        val btnSave = view.findViewById<FloatingActionButton>(R.id.btn_swipe_save)
        val btnClose = view.findViewById<MaterialButton>(R.id.btn_close_swipe)
        val btnViewSaved = view.findViewById<MaterialButton>(R.id.btn_view_saved)

        btnSkip.setOnClickListener {
            if (products.isNotEmpty()) swipeTopItem(false)
        }

        btnSave.setOnClickListener {
            if (products.isNotEmpty()) swipeTopItem(true)
        }

        btnClose.setOnClickListener {
            dismiss()
        }

        btnCloseOverlay.setOnClickListener {
            dismiss()
        }

        // This dialog is closed first, then the saved-deals sheet opens on the same parent
        // fragment manager.
        btnViewSaved.setOnClickListener {
            dismiss()
            SavedDealsBottomSheet().show(parentFragmentManager, "SavedDealsBottomSheet")
        }

        // Show empty state if no products
        checkIfDone()
    }

    private fun setupRecyclerView() {
        adapter = SwipeCardAdapter(products)
        // Vertical scrolling is turned off, so the user cannot scroll the stack; cards move only
        // through the touch helper and the buttons.
        recycler.layoutManager = object : LinearLayoutManager(requireContext(), VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        recycler.adapter = adapter

        val touchHelper = ItemTouchHelper(SwipeDealTouchCallback(this@SwipeDealsFragment))
        touchHelper.attachToRecyclerView(recycler)
    }

    private fun swipeTopItem(isSave: Boolean) {
        if (isAnimating || products.isEmpty()) return

        // If the top card has no laid-out view holder, the tap is dropped before isAnimating is
        // set, so later taps still work.
        val holder = recycler.findViewHolderForAdapterPosition(0) ?: return
        // A save slides the card right by 1000 pixels, and a skip slides it left by 1000.
        val direction = if (isSave) 1 else -1
        isAnimating = true

        holder.itemView.animate()
            .translationX(direction * 1000f)
            .setDuration(300)
            .setListener(SwipeDealAnimatorListener(holder, this@SwipeDealsFragment, isSave))
            .start()
    }

    fun saveDeal(product: Product) {
        savedDealsManager.saveDeal(product)
        saveCount++
    }

    /**
     * Does nothing while products remain. For example, after three saves and an empty list, the
     * stack and buttons are hidden and the text reads "You saved 3 deals for later."
     */
    fun checkIfDone() {
        if (products.isEmpty()) {
            recycler.visibility = View.GONE
            view?.findViewById<View>(R.id.layout_swipe_actions)?.visibility = View.GONE
            layoutDone.visibility = View.VISIBLE
            txtSavedCount.text = "You saved $saveCount deals for later."
        }
    }

    companion object {
        private const val ARG_PRODUCTS = "arg_products"
    }
}
