/*
 * Shows festival details in a bottom sheet dialog. It inflates the detail layout, gets the
 * CalendarViewModel scoped to the parent fragment, and looks up the views for the emoji, names,
 * date, category, both descriptions and an image list before filling them from a Festival.
 */
package com.app.chromux.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.R
import com.app.chromux.calendar.adapter.FestivalImageAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.CalendarViewModel
import unnamed.Festival

class FestivalDetailBottomSheet : BottomSheetDialogFragment() {

    /** Set by the opener before the sheet is shown. */
    lateinit var festival: Festival

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the dialog fragment adds the returned view to its own
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_festival_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireParentFragment throws IllegalStateException when this sheet is not shown as a
        // child fragment, so it must be opened through the parent's childFragmentManager to share
        // that fragment's CalendarViewModel instance.
        val viewModel = ViewModelProvider(requireParentFragment())[CalendarViewModel::class.java]
        
        val emoji = view.findViewById<TextView>(R.id.txtDetailEmoji)
        val name = view.findViewById<TextView>(R.id.txtDetailName)
        val hindiName = view.findViewById<TextView>(R.id.txtDetailHindiName)
        val date = view.findViewById<TextView>(R.id.txtDetailDate)
        val category = view.findViewById<TextView>(R.id.txtDetailCategory)
        val desc = view.findViewById<TextView>(R.id.txtDetailDesc)
        val descHindi = view.findViewById<TextView>(R.id.txtDetailDescHindi)
        val rvImages = view.findViewById<RecyclerView>(R.id.rvFestivalImages)

        emoji.text = festival.emoji
        name.text = festival.name
        hindiName.text = festival.nameHindi
        date.text = festival.date
        category.text = festival.category
        desc.text = festival.description
        descHindi.text = festival.descriptionHindi
        rvImages.adapter = FestivalImageAdapter(
            festival.images,
            onDownloadClick = { image -> viewModel.loadImage(requireContext(), image.url, false) },
            onShareClick = { image -> viewModel.loadImage(requireContext(), image.url, true) },
            onImageClick = {}
        )
    }
}
