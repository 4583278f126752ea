/*
 * Runs a festival calendar screen: a month grid, category filter chips, an upcoming-festival list
 * with a hero banner, and an inline festival detail panel, all fed by CalendarViewModel LiveData.
 * onViewCreated creates the adapters, then the click listeners, then the observers, and fetches
 * events only if none are held yet. User actions go to the view model (filter, month step,
 * refresh, image load), and the observers push the results back into adapters and text views. The
 * browse section and the detail section swap by cross-fading. The detail section's visibility is
 * the shared state that decides what Back does and whether opening details animates. The binding
 * is valid only between onCreateView and onDestroyView.
 */
package com.app.chromux.calendar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.chromux.calendar.adapter.CalendarDayAdapter
import com.app.chromux.calendar.adapter.CarouselImageAdapter
import com.app.chromux.calendar.adapter.CategoryChipAdapter
import com.app.chromux.calendar.adapter.FestivalImageAdapter
import com.app.chromux.calendar.adapter.UpcomingFestivalAdapter
import com.app.chromux.databinding.FragmentAiCalendarBinding
import java.util.Calendar
import java.util.Locale
import unnamed.CalendarViewModel
import unnamed.CategoryItem
import unnamed.DownloadSuccess
import unnamed.Festival
import unnamed.ImageLoadState
import unnamed.ShareError

class AiCalendarFragment : Fragment() {

    /**
     * Assigned in onViewCreated via ViewModelProvider(this), so it is scoped to this fragment and
     * outlives a view recreation. Reading it before onViewCreated throws.
     */
    lateinit var viewModel: CalendarViewModel
    /**
     * Holds the one carousel page callback currently registered, so it can be removed before a
     * replacement is added and again when the view is destroyed.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var _binding: FragmentAiCalendarBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView sets the backing field to null, so
     * view work must stay inside the view lifecycle.
     */
    val binding get() = _binding!!
    lateinit var categoryChipAdapter: CategoryChipAdapter
    lateinit var calendarDayAdapter: CalendarDayAdapter
    lateinit var upcomingFestivalAdapter: UpcomingFestivalAdapter
    /**
     * Indexed with the view model's 0-based month (Calendar.MONTH), so month 2 gives "March", and a
     * -1 or 12 would throw.
     */
    val monthNames = arrayOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")

    /**
     * The first field is the key passed to setFilterCategory; "all" matches the fallback used when
     * filterCategory has no value.
     */
    private val categoriesList = listOf(
        CategoryItem("all", "All Categories 📅"),
        CategoryItem("national", "National 🇮🇳"),
        CategoryItem("hindu", "Hindu 🕉️"),
        CategoryItem("muslim", "Muslim ☪️"),
        CategoryItem("sikh", "Sikh 🙏"),
        CategoryItem("christian", "Christian ✝️"),
        CategoryItem("jain", "Jain ☸️"),
        CategoryItem("buddhist", "Buddhist 🧘"),
        CategoryItem("international", "International 🌍"),
        CategoryItem("special_day", "Special ⭐")
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentAiCalendarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the setup calls, since they read viewModel values and register
        // observers on it.
        viewModel = ViewModelProvider(this)[CalendarViewModel::class.java]

        // Adapters are created before the observers below, because those observers call updateData
        // and updateSelection on the lateinit adapters.
        setupRecyclerViews()
        setupClickListeners()
        setupObservers()

        // Initial fetch
        if (viewModel.allEvents.value.isNullOrEmpty()) {
            // Guarded by the empty check above, so a recreated view reuses held events instead of
            // refetching. The year falls back to 2026, and false means no forced refresh.
            val currentYear = viewModel.selectedYear.value ?: 2026
            viewModel.refreshEvents(requireContext(), currentYear, false)
        }
    }

    private fun setupRecyclerViews() {
        // Category RecyclerView
        val currentCat = viewModel.filterCategory.value ?: "all"
        // Starts with the current filter so a recreated view highlights the right chip. A tap only
        // informs the view model; the chip highlight changes later through the filterCategory
        // observer.
        categoryChipAdapter = CategoryChipAdapter(categoriesList, currentCat) { cat ->
            viewModel.setFilterCategory(cat)
        }
        binding.rvCategories.apply {
            // Horizontal row of chips, not reversed.
            layoutManager = LinearLayoutManager(this@AiCalendarFragment.context, RecyclerView.HORIZONTAL, false)
            adapter = categoryChipAdapter
        }

        // Calendar Grid RecyclerView
        calendarDayAdapter = CalendarDayAdapter(emptyList()) { day ->
            day.festivals.firstOrNull()?.let { festival ->
                openFestivalDetails(festival)
            }
        }
        // The click lambda opens details only for days that carry a festival; taps on other days
        // do nothing.
        binding.rvCalendarGrid.adapter = calendarDayAdapter

        // Upcoming Festival RecyclerView
        upcomingFestivalAdapter = UpcomingFestivalAdapter(emptyList()) { festival ->
            openFestivalDetails(festival)
        }
        binding.rvUpcomingFestivals.apply {
            // Vertical list; a tap opens the same detail panel as a grid day.
            layoutManager = LinearLayoutManager(this@AiCalendarFragment.context)
            adapter = upcomingFestivalAdapter
        }
    }

    private fun setupClickListeners() {
        // Each handler receives the clicked View but none of them uses it.
        binding.btnBack.setOnClickListener { onBackClick(it) }
        binding.btnCloseDetail.setOnClickListener { onCloseDetailClick(it) }
        binding.btnRefresh.setOnClickListener { onRefreshClick(it) }
        binding.btnPrevMonth.setOnClickListener { onPreviousMonthClick(it) }
        binding.btnNextMonth.setOnClickListener { onNextMonthClick(it) }
    }

    private fun onBackClick(v: View) {
        // Back first closes an open detail panel; the fragment is popped only when the detail
        // panel is not visible.
        if (binding.sectionFestivalDetail.visibility == View.VISIBLE) {
            closeFestivalDetail()
        } else {
            parentFragmentManager.popBackStack()
        }
    }
    private fun onCloseDetailClick(v: View) = closeFestivalDetail()
    private fun onRefreshClick(v: View) {
        // Falls back to the device's current year here, unlike the fixed 2026 fallback of the
        // initial fetch. forceRefresh true asks for new data even when events are held.
        val currentYear = viewModel.selectedYear.value ?: Calendar.getInstance().get(Calendar.YEAR)
        viewModel.refreshEvents(requireContext(), currentYear, forceRefresh = true)
        Toast.makeText(context, "Refreshing calendar data...", Toast.LENGTH_SHORT).show()
    }

    /**
     * All observers use viewLifecycleOwner, so they detach when the view is destroyed and are not
     * stacked up when it is recreated.
     */
    private fun setupObservers() {
        // Observe month/year updates
        viewModel.selectedMonth.observe(viewLifecycleOwner) { month ->
            binding.txtMonthYear.text = "${monthNames[month]} ${viewModel.selectedYear.value}"
        }

        // The month and the year can each change alone, so both observers rewrite the same label.
        // This one falls back to month 0, giving e.g. "January 2026".
        viewModel.selectedYear.observe(viewLifecycleOwner) { year ->
            val month = viewModel.selectedMonth.value ?: 0
            binding.txtMonthYear.text = "${monthNames[month]} $year"
        }

        // Observe grid days
        viewModel.calendarDays.observe(viewLifecycleOwner) { days ->
            calendarDayAdapter.updateDays(days)
        }

        // Observe filter category to update chips visually
        viewModel.filterCategory.observe(viewLifecycleOwner) { cat ->
            categoryChipAdapter.updateSelectedCategory(cat)
        }

        // Observe upcoming events count
        viewModel.upcomingEvents.observe(viewLifecycleOwner) { upcoming ->
            binding.txtUpcomingCount.text = "${upcoming.size} events"
            // Each entry is a (festival, daysLeft) pair, destructured below. The first pair drives
            // the hero banner, so the list order decides which festival is featured.
            upcomingFestivalAdapter.updateItems(upcoming)

            // Show hero banner for first upcoming festival
            if (upcoming.isNotEmpty()) {
                val (festival, days) = upcoming.first()
                bindHeroBanner(festival, days)
                binding.heroBanner.visibility = View.VISIBLE
                // The listeners are replaced on every emission so they capture the current first
                // festival, not a stale one.
                binding.heroBanner.setOnClickListener { openFestivalDetails(festival) }
                binding.heroBanner.setOnLongClickListener {
                    // Long-press shares the festival's first image, as the detail grid's share
                    // button does. Progress and errors surface through the imageState observer.
                    festival.images.firstOrNull()?.let { viewModel.loadImage(requireContext(), it.url, true) }
                    Toast.makeText(context, "Generating image...", Toast.LENGTH_SHORT).show()
                    true
                }
            } else {
                // With no upcoming events the banner is removed from layout, and its old listeners
                // stay attached but unreachable.
                binding.heroBanner.visibility = View.GONE
            }
        }

        // Observe loading
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            binding.loadingCalendar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // Dims the grid to 40% while loading and restores full opacity afterwards.
            if (isLoading) {
                binding.rvCalendarGrid.alpha = 0.4f
            } else {
                binding.rvCalendarGrid.alpha = 1.0f
            }
        }

        // Observe errors
        viewModel.error.observe(viewLifecycleOwner) { errorMsg ->
            if (!errorMsg.isNullOrBlank()) {
                // Blank messages are skipped, so a blank value shows nothing.
                Toast.makeText(context, "Status: $errorMsg", Toast.LENGTH_LONG).show()
            }
        }

        // Observe image loading state
        viewModel.imageState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ImageLoadState.Loading -> {
                    // One progress indicator serves every image load; Error and the download
                    // outcomes also show a toast, and every other state hides the indicator.
                    binding.imgLoadingProgress.visibility = View.VISIBLE
                }
                is ImageLoadState.Success -> {
                    binding.imgLoadingProgress.visibility = View.GONE
                }
                is ImageLoadState.Error -> {
                    binding.imgLoadingProgress.visibility = View.GONE
                    Toast.makeText(context, "Image Error: ${state.errorMessage}", Toast.LENGTH_LONG).show()
                }
                is ImageLoadState.Idle -> {
                    binding.imgLoadingProgress.visibility = View.GONE
                }
                is DownloadSuccess -> {
                    binding.imgLoadingProgress.visibility = View.GONE
                    Toast.makeText(context, state.message, Toast.LENGTH_LONG).show()
                }
                is ShareError -> {
                    binding.imgLoadingProgress.visibility = View.GONE
                    Toast.makeText(context, "Image Error: ${state.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Sends only a delta of -1 or +1. The header label is not changed here; it changes through the
     * selectedMonth and selectedYear observers.
     */
    private fun onPreviousMonthClick(v: View) = viewModel.changeMonth(-1)
    private fun onNextMonthClick(v: View) = viewModel.changeMonth(1)

    /**
     * A daysLeft of 0 shows today's text and 1 shows "Tomorrow", each with a fixed color. Any
     * other value, for example 5, shows "🔥 5 Days Left" on the badge drawable. A null date shows
     * "Date TBA".
     */
    fun bindHeroBanner(festival: Festival, daysLeft: Int) {
        binding.txtBannerTitle.text = festival.name
        binding.txtBannerDate.text = festival.date ?: "Date TBA"
        when {
            daysLeft == 0 -> {
                binding.txtBannerCountdown.text = "🎉 Today is ${festival.name}!"
                binding.txtBannerCountdown.setBackgroundColor(android.graphics.Color.parseColor("#10B981"))
            }
            daysLeft == 1 -> {
                binding.txtBannerCountdown.text = "⏳ Tomorrow"
                binding.txtBannerCountdown.setBackgroundColor(android.graphics.Color.parseColor("#E65100"))
            }
            else -> {
                binding.txtBannerCountdown.text = "🔥 $daysLeft Days Left"
                binding.txtBannerCountdown.setBackgroundResource(com.app.chromux.R.drawable.bg_countdown_badge)
            }
        }
    }

    /**
     * Suppresses the lint warning for the concatenated text set on views below.
     */
    @android.annotation.SuppressLint("SetTextI18n")
    fun openFestivalDetails(festival: Festival) {
        // When the panel is already open, its content is rebound in place and both fade animations
        // are skipped.
        val isAlreadyVisible = binding.sectionFestivalDetail.visibility == View.VISIBLE &&
            binding.sectionBrowse.visibility != View.VISIBLE

        // The browse section fades out over 200 ms and is set GONE only in the end action, so it
        // stays laid out during the fade.
        if (!isAlreadyVisible) {
            // Fade out overlay content, then show detail
            binding.sectionBrowse.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction { hideDetailOverlay() }
                .start()
        }

        // Bind inline hero section
        binding.txtInlineEmoji.text = festival.emoji
        binding.txtInlineName.text = festival.name
        binding.txtInlineHindiName.text = festival.nameHindi
        binding.txtInlineDesc.text = festival.description
        binding.txtInlineDescHindi.text = festival.descriptionHindi
        binding.txtInlineDate.text = "📅 ${formatFestivalDate(festival.date)}"
        // Locale.US keeps the uppercasing independent of the device language.
        binding.txtInlineCategory.text = "🏷️ ${festival.category.uppercase(Locale.US)}"

        // Apply category color to badge
        try {
            // parseColor throws on an unrecognised color string; the catch leaves the badge with
            // whatever styling it already had.
            binding.txtInlineCategory.setBackgroundColor(android.graphics.Color.parseColor(festival.color))
            binding.txtInlineCategory.setTextColor(android.graphics.Color.WHITE)
        } catch (e: Exception) { /* ignore */ }

        // Load festival images
        if (festival.images.isNotEmpty()) {
            binding.carouselSection.visibility = View.VISIBLE
            binding.gridSection.visibility = View.VISIBLE
            binding.txtNoImages.visibility = View.GONE

            // The tapped carousel index becomes the photo viewer's start index.
            val carouselAdapter = CarouselImageAdapter(festival.images) { clickedIndex ->
                openPhotoViewer(festival, clickedIndex)
            }
            binding.viewPagerCarousel.adapter = carouselAdapter
            // The indicator is 1-based: page position 0 shows "1 / N", and with 3 images the last
            // page shows "3 / 3".
            binding.txtPageIndicator.text = "1 / ${festival.images.size}"
            binding.txtPageIndicator.visibility = View.VISIBLE

            // Remove old callback if any to prevent duplicates
            pageChangeCallback?.let {
                // Without this, every opening would add another callback, and older ones would
                // keep writing a previous festival's image count.
                binding.viewPagerCarousel.unregisterOnPageChangeCallback(it)
            }
            
            // Captures this festival, so the indicator total always matches the images just bound.
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    binding.txtPageIndicator.text = "${position + 1} / ${festival.images.size}"
                }
            }
            binding.viewPagerCarousel.registerOnPageChangeCallback(pageChangeCallback!!)

            // Returns to the first page without animation so the pager matches the "1 / N" text
            // set above.
            binding.viewPagerCarousel.setCurrentItem(0, false)

            // Grid images
            val imgGridAdapter = FestivalImageAdapter(
                festival.images,
                onDownloadClick = { image ->
                    viewModel.loadImage(requireContext(), image.url, false)
                },
                onShareClick = { image ->
                    viewModel.loadImage(requireContext(), image.url, true)
                },
                onImageClick = { position ->
                    openPhotoViewer(festival, position)
                }
            )
            // Two-column grid. Download loads and saves the image, share loads and shares it, and
            // an image tap opens the viewer at that position.
            binding.rvDetailImages.apply {
                layoutManager = GridLayoutManager(this@AiCalendarFragment.context, 2)
                adapter = imgGridAdapter
            }
        } else {
            // With no images both sections are hidden and only the empty-state text shows; the
            // previous adapters stay attached but are not visible.
            binding.carouselSection.visibility = View.GONE
            binding.gridSection.visibility = View.GONE
            binding.txtNoImages.visibility = View.VISIBLE
        }

        if (!isAlreadyVisible) {
            // Animate detail panel in
            binding.sectionFestivalDetail.animate().cancel()
            binding.sectionFestivalDetail.alpha = 0f
            // Alpha is zeroed before the panel becomes visible, so it fades in over 300 ms instead
            // of appearing at full opacity first.
            binding.sectionFestivalDetail.visibility = View.VISIBLE
            binding.sectionFestivalDetail.animate()
                .alpha(1f)
                .setDuration(300)
                .start()
        }
    }

    private fun openPhotoViewer(festival: Festival, startIndex: Int) {
        val intent = Intent(context, com.app.chromux.PhotoViewerActivity::class.java).apply {
            // Builds parallel lists with one entry per image; every title is the festival name.
            val urls = festival.images.map { it.url }
            val titles = festival.images.map { festival.name }
            putStringArrayListExtra("photo_urls", ArrayList(urls))
            putStringArrayListExtra("photo_titles", ArrayList(titles))
            putExtra("start_index", startIndex)
        }
        startActivity(intent)
    }

    private fun closeFestivalDetail() {
        // The detail fade (200 ms) and the browse fade-in (300 ms) run at the same time. The
        // detail panel stays VISIBLE until its end action runs, so Back during the fade calls this
        // method again.
        binding.sectionFestivalDetail.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction { hideDetailPanel() }
            .start()
        // Show overlay sections again
        binding.sectionBrowse.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate().alpha(1f).setDuration(300).start()
        }
    }

    private fun hideDetailPanel() {
        // Used as the end action of the detail fade-out.
        binding.sectionFestivalDetail.visibility = View.GONE
    }

    private fun hideDetailOverlay() {
        // Used as the end action of the browse fade-out in openFestivalDetails.
        binding.sectionBrowse.visibility = View.GONE
    }

    /**
     * Converts "2026-03-14" to "14 March 2026". A null date gives "Date TBA", and text that fails
     * to parse is returned unchanged.
     */
    private fun formatFestivalDate(dateStr: String?): String {
        if (dateStr == null) return "Date TBA"
        return try {
            val inFmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            val outFmt = java.text.SimpleDateFormat("d MMMM yyyy", java.util.Locale.US)
            val date = inFmt.parse(dateStr)
            if (date != null) outFmt.format(date) else dateStr
        } catch (e: Exception) { dateStr }
    }

    override fun onDestroyView() {
        // Clean up callbacks
        if (_binding != null) {
            // The callback is unregistered while the binding still exists. Then the reference is
            // cleared, and the binding is nulled last so the destroyed views are not retained.
            pageChangeCallback?.let {
                binding.viewPagerCarousel.unregisterOnPageChangeCallback(it)
            }
        }
        pageChangeCallback = null
        super.onDestroyView()
        _binding = null
    }
}
