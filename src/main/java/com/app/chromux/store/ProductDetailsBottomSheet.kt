/*
 * Shows one product's details in a bottom sheet: text fields, image, description, a price chart,
 * price comparison rows, and pros and cons. The product is read from the arguments in onCreate,
 * and onViewCreated dismisses the sheet if none was found; otherwise it fills every section. The
 * chart series and the comparison prices are generated from the digits of the displayed price with
 * random variation, so they differ each time the view is created. Each dynamic container is
 * cleared before rows are added, so recreating the view does not duplicate them.
 */
package com.app.chromux.store

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat

import com.app.chromux.R
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import unnamed.ClickRouter
import unnamed.PlatformPrice
import unnamed.ProductActionListener

class ProductDetailsBottomSheet : BottomSheetDialogFragment() {

    private var product: Product? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the product is read through BundleCompat. Earlier versions read the
        // serializable under "arg_product", and the safe cast turns a missing or wrong-typed value
        // into null.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.let { BundleCompat.getSerializable(it, "arg_product", Product::class.java) }
        } else {
            arguments?.getSerializable("arg_product") as? Product
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_details_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a product the sheet dismisses itself and nothing is bound.
        val p = product ?: run { dismiss(); return }

        view.findViewById<TextView>(R.id.txt_sheet_title).text = p.title
        view.findViewById<TextView>(R.id.txt_sheet_price).text = p.price
        view.findViewById<TextView>(R.id.txt_sheet_platform).text = p.platform
        view.findViewById<TextView>(R.id.txt_sheet_rating).text =
            if (p.rating.isNotEmpty()) "⭐ ${p.rating}" else ""

        val img = view.findViewById<ImageView>(R.id.img_sheet_product)
        // With no URL the image view keeps whatever the layout defines.
        if (p.imageUrl.isNotEmpty()) {
            Glide.with(this).load(p.imageUrl)
                .placeholder(android.R.color.darker_gray)
                .error(R.drawable.ic_shopping_bag_outline)
                .centerCrop()
                .into(img)
        }

        // Binding Description
        val txtDesc = view.findViewById<TextView>(R.id.txt_sheet_description)
        // The description is hidden when empty, so it leaves no blank gap.
        if (p.description.isNotEmpty()) {
            txtDesc.text = p.description
            txtDesc.visibility = View.VISIBLE
        } else {
            txtDesc.visibility = View.GONE
        }

        // Setup Price Graph (simulated history based on current price)
        val chartView = view.findViewById<PriceChartView>(R.id.view_price_chart)
        // Keeps only digits and the decimal point before parsing, so "₹1,299" becomes 1299f and
        // "₹1,299.50" becomes 1299.5f. Text with no digits falls back to 5000f.
        val rawPrice = p.price.replace("[^0-9.]".toRegex(), "").trim('.').toFloatOrNull() ?: 5000f
        val mockHistory = FloatArray(30)
        // The series starts 10–20% above the current price; for a price of 1000 it starts between
        // 1100 and 1200.
        var currentP = rawPrice * (1.1f + (Math.random() * 0.1f).toFloat())
        for (i in 0 until 29) {
            mockHistory[i] = currentP
            // Each step adds rawPrice*0.05*(r-0.6) with r in [0,1), which is between -3% and +2%
            // of the price and about -0.5% on average. For a price of 1000, each step lies between
            // -30 and +20.
            currentP += rawPrice * 0.05f * (Math.random() - 0.6).toFloat() // Mild downward trend to end
        }
        // The last point is fixed to the current price. For any positive price the first point is
        // above it, so setPrices gives the line its dropping color.
        mockHistory[29] = rawPrice // Today's price
        chartView.setPrices(mockHistory)

        // Setup Price Comparison
        val layoutPriceComparison = view.findViewById<LinearLayout>(R.id.layout_price_comparison)
        layoutPriceComparison.removeAllViews()
        
        // An empty platform is treated as "Amazon" for the comparison rows.
        val platformName = p.platform.takeIf { it.isNotEmpty() } ?: "Amazon"
        val allPlatforms = listOf("Amazon", "Flipkart", "Croma", "Reliance Digital", "Myntra", "Meesho", "Nykaa")
        // Drops any entry that contains the product's platform name, then picks two others at
        // random. "Reliance" would exclude "Reliance Digital", while a name not in the list
        // excludes nothing.
        val filteredPlatforms = allPlatforms.filter { !it.contains(platformName) }.shuffled().take(2)
        
        val comparisontList = mutableListOf<PlatformPrice>()
        // The product's own platform always comes first, at the truncated current price.
        comparisontList.add(PlatformPrice(platformName, rawPrice.toInt()))
        filteredPlatforms.forEach { plat ->
            val variation = (Math.random() * 0.15 * rawPrice).toInt()
            comparisontList.add(PlatformPrice(plat, rawPrice.toInt() + variation))
        }

        comparisontList.forEach { entry ->
            val platform = entry.name
            val priceInt = entry.priceInt
            val rowLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(0, 12, 0, 12)
            }
            val txtPlatformName = TextView(requireContext()).apply {
                text = platform
                setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary_theme))
                textSize = 14f
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }
            val txtPrice = TextView(requireContext()).apply {
                // %,d groups thousands using the default locale, for example ₹12,345.
                text = String.format("₹%,d", priceInt)
                // Only rows at or below the current price get the primary color: always the first
                // row, and another row only when its added variation truncated to 0.
                setTextColor(ContextCompat.getColor(requireContext(), if (priceInt <= rawPrice) R.color.primary else R.color.text_secondary))
                textSize = 14f
                setTypeface(null, Typeface.BOLD)
                setPadding(0, 0, 32, 0)
            }
            val btnCheck = MaterialButton(requireContext(), null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
                text = "Check"
                textSize = 12f
                insetTop = 0
                insetBottom = 0
                // The button has a fixed height of 100 px, and the zero insets above keep it from
                // adding vertical padding inside the row.
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100)
                setOnClickListener(ClickRouter(this@ProductDetailsBottomSheet, 7))
            }
            rowLayout.addView(txtPlatformName)
            rowLayout.addView(txtPrice)
            rowLayout.addView(btnCheck)
            layoutPriceComparison.addView(rowLayout)
        }

        // Setup Pros
        val layoutPros = view.findViewById<LinearLayout>(R.id.layout_pros_container)
        layoutPros.removeAllViews()
        // Pros and cons each show a placeholder line when their list is empty, so the section is
        // never blank.
        if (p.pros.isNotEmpty()) {
            p.pros.forEach { pro ->
                TextView(requireContext()).apply {
                    text = "✅ $pro"
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                    textSize = 14f
                    setPadding(0, 4, 0, 4)
                    layoutPros.addView(this)
                }
            }
        } else {
            val tv = TextView(requireContext())
            tv.text = "Analysis not available"
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_hint))
            layoutPros.addView(tv)
        }

        // Setup Cons
        val layoutCons = view.findViewById<LinearLayout>(R.id.layout_cons_container)
        layoutCons.removeAllViews()
        if (p.cons.isNotEmpty()) {
            p.cons.forEach { con ->
                TextView(requireContext()).apply {
                    text = "❌ $con"
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                    textSize = 14f
                    setPadding(0, 4, 0, 4)
                    layoutCons.addView(this)
                }
            }
        } else {
            val tv = TextView(requireContext())
            tv.text = "Analysis not available"
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_hint))
            layoutCons.addView(tv)
        }

        // The buy and save buttons both get a ProductActionListener built from the product and
        // this sheet, but with the arguments in opposite order, which decides which constructor
        // each one uses.
        view.findViewById<MaterialButton>(R.id.btn_sheet_buy).setOnClickListener(ProductActionListener(p, this))
        view.findViewById<MaterialButton>(R.id.btn_sheet_save).setOnClickListener(ProductActionListener(this, p))
    }
}
