/*
 * Shows a paged, category-filtered news feed with a shimmer while loading, an error panel and an
 * empty panel, and mixes native-ad rows into the article list. onViewCreated gets the repository
 * and interest tracker, reads the saved language, builds the adapter, listeners and category
 * chips, and then calls loadNews. loadNews resets or advances the paging fields and launches
 * loadNewsPage with the fragment itself. That is why newsList, currentPage, isLoading,
 * isLastPage, currentCategory and isHindiLanguage are public rather than private. updateUI turns
 * newsList into adapter rows, and a tapped row is opened either as a video intent or as a new tab
 * in MainActivity.
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.chromux.databinding.FragmentNewsFeatureBinding
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.RssItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.BookmarkManager
import unnamed.ItemDiffCallback
import unnamed.NewsInterestTracker
import unnamed.NewsItem
import unnamed.RecordNewsOpenTask
import unnamed.RssRepository
import unnamed.ScrollBehaviorListener
import unnamed.loadNewsPage

class NewsFeatureFragment : Fragment() {

    /**
     * Holds the view binding only from onCreateView to onDestroyView; the binding getter below
     * uses !!, so reading it outside that window throws a NullPointerException.
     */
    private var _binding: FragmentNewsFeatureBinding? = null
    val binding get() = _binding!!

    /**
     * Job of the most recent load. A new non-append load cancels it before it starts its own, so
     * two full reloads never run at the same time.
     */
    var loadJob: Job? = null
    private var interestTracker: NewsInterestTracker? = null
    private lateinit var newsAdapter: NewsAdapter
    var repository: RssRepository? = null
    var newsList: List<NewsItem> = emptyList()
    /**
     * Matches the tag of the selected chip; "all" is the default and also matches the first chip,
     * which setupCategoryChips checks.
     */
    var currentCategory = "all"
    /**
     * Starts as true but is overwritten by loadLanguagePreference before the first load, and later
     * by the language dialog.
     */
    var isHindiLanguage = true
    /**
     * isLoading blocks overlapping load-more requests. isLastPage and currentPage are reset
     * together on refresh or category switch, and currentPage counts from 1.
     */
    var isLoading = false
    var isLastPage = false
    var currentPage = 1

    companion object {
        private const val TAG = "NewsFeatureFragment"

        @JvmStatic
        fun newInstance() = NewsFeatureFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewsFeatureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both singletons are fetched before any view setup. If either call throws, the error
        // panel is shown and the method returns early, so no adapter, listeners or chips are
        // created on that path.
        try {
            repository = RssRepository.getInstance(requireContext())
            interestTracker = NewsInterestTracker.getInstance(requireContext())
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize RssRepository", e)
            showError("Failed to initialize news service")
            return
        }
        // The order matters. The language must be known before the first request, and
        // setupRecyclerView must create the lateinit newsAdapter before loadNews or updateUI touch
        // it.
        loadLanguagePreference()
        setupRecyclerView()
        setupClickListeners()
        setupCategoryChips()
        loadNews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the destroyed view hierarchy be collected while the fragment
        // instance lives on, for example on the back stack.
        binding.recyclerView.adapter = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        val config = resources.configuration
        // Masks uiMode down to its night bits, so the result is true only when the current
        // configuration is explicitly in night mode. Because this runs on every resume, a theme
        // change made elsewhere is picked up.
        val isNightMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNightMode)
        (activity as? MainActivity)?.showBottomNavigation(true)
    }

    private fun applyThemeStyling(isNightMode: Boolean) {
        val context = requireContext()

        val titleColor = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)
        val subtitleColor = if (isNightMode) Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary)
        val iconColor = if (isNightMode) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.text_primary)

        binding.root.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        )

        // The header text is found by child position, not by id: the title container is expected
        // at index 1, with the title at index 0 and the subtitle at index 1. The as? casts mean
        // that a differently shaped header simply leaves the text colours unchanged instead of
        // throwing.
        val headerLayout: ViewGroup = binding.headerLayout
        val titleContainer = headerLayout.getChildAt(1) as? LinearLayout
        val title = titleContainer?.getChildAt(0) as? TextView
        val subtitle = titleContainer?.getChildAt(1) as? TextView

        title?.setTextColor(titleColor)
        subtitle?.setTextColor(subtitleColor)

        binding.btnBack.imageTintList = ColorStateList.valueOf(iconColor)
        binding.btnLanguage.imageTintList = ColorStateList.valueOf(iconColor)
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)

        // Only recolours chips that already exist. onResume runs after onViewCreated has built
        // them, so the first resume covers all of them.
        for (i in 0 until binding.chipGroup.childCount) {
            val chip = binding.chipGroup.getChildAt(i) as? Chip
            chip?.let {
                it.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
                it.chipBackgroundColor = ColorStateList.valueOf(
                    if (isNightMode) Color.parseColor("#33FFFFFF") else Color.parseColor("#E0E0E0")
                )
            }
        }
    }

    private fun loadLanguagePreference() {
        val prefs = requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
        // Returns "auto" when nothing is saved, and the elvis operator covers a stored null.
        val savedLanguage = prefs.getString("news_language", "auto") ?: "auto"
        
        // In auto mode, Hindi is chosen when the device country is IN or the device language is
        // hi. For example, en-IN gives Hindi, while en-US gives English.
        if (savedLanguage == "auto") {
            val country = Locale.getDefault().country.uppercase()
            isHindiLanguage = country == "IN" || Locale.getDefault().language == "hi"
        } else {
            // The dialog stores "hi" or "en". contains() therefore selects Hindi for "hi" and
            // English for "en".
            isHindiLanguage = savedLanguage.contains("hi") || savedLanguage.contains("hindi")
        }
    }

    fun loadNews(forceRefresh: Boolean = false, isLoadMore: Boolean = false, isCategorySwitch: Boolean = false) {
        // If a load is already running, a load-more request is dropped. Any other request cancels
        // the running job and takes its place.
        if (isLoading) {
            if (isLoadMore) return
            loadJob?.cancel()
            isLoading = false
        }
        isLoading = true
        
        // A refresh or category switch starts again from page 1 and clears both the field and the
        // adapter. Load-more instead advances the page, for example from 2 to 3, and keeps the
        // rows already shown.
        if (forceRefresh || isCategorySwitch) {
            currentPage = 1
            isLastPage = false
            newsList = emptyList()
            newsAdapter.submitList(emptyList())
        } else if (isLoadMore) {
            currentPage++
        }
        
        // The shimmer replaces the list only for a full load; appending keeps the list visible
        // while the next page loads.
        if (!isLoadMore) {
            binding.recyclerView.visibility = View.GONE
            binding.shimmerView.root.visibility = View.VISIBLE
            (binding.shimmerView.root as? ShimmerFrameLayout)?.startShimmer()
        }
        binding.errorState.visibility = View.GONE
        binding.emptyState.visibility = View.GONE
        
        // Launching in lifecycleScope cancels the work when the fragment is destroyed. The block
        // receives the fragment and the three flags, so it can read and write the public state
        // fields.
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            loadNewsPage(this@NewsFeatureFragment, forceRefresh, isCategorySwitch, isLoadMore)
        }
    }

    /**
     * Looks up the upper-cased id as an enum constant name, for example "sports" becomes
     * valueOf("SPORTS"). An id with no matching constant makes valueOf throw, and the catch then
     * returns NewsCategory.ALL.
     */
    fun mapCategory(catId: String): NewsCategory {
        return try {
            NewsCategory.valueOf(catId.uppercase())
        } catch (e: Exception) {
            NewsCategory.ALL
        }
    }

    fun updateUI() {
        // Does not touch the shimmer or the error panel. The chip and language handlers call this
        // with an empty list, and loadNews then hides the empty state again straight away.
        if (newsList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            newsAdapter.submitList(insertAdsIntoNewsList(newsList))
        }
    }

    private fun insertAdsIntoNewsList(list: List<NewsItem>): List<NewsItem> {
        try {
            // With no attached context, or with show_advertisements set to false in
            // ChromuxSettings (true by default), the list is returned unchanged.
            val context = context ?: return list
            val prefs = context.getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            val showAds = prefs.getBoolean("show_advertisements", true)
            if (!showAds) return list
            
            val result = ArrayList<NewsItem>()
            var adCount = 0

            list.forEachIndexed { index, item ->
                result.add(item)
                // A placeholder row is added after every fifth article. For 12 articles the rows
                // are 1–5, ad_0, 6–10, ad_1, 11, 12, which makes 14 rows. Fewer than 5 articles
                // get no ad.
                if ((index + 1) % 5 == 0) {
                    result.add(
                        NewsItem(
                            id = "ad_${adCount}",
                            title = "",
                            description = "",
                            url = "",
                            imageUrl = "",
                            category = "",
                            publishedAt = 0L,
                            source = "",
                            videoId = null,
                            trendingLevel = 0,
                            altSources = emptyList()
                        )
                    )
                    // Numbering the ads keeps the ids ad_0, ad_1 and so on distinct within one
                    // list.
                    adCount++
                }
            }
            return result
        } catch (e: Exception) {
            // If anything fails while building the list, the feed is still shown, just without ad
            // rows.
            return list
        }
    }

    /**
     * The link serves as both id and url. The category becomes the lower-cased enum name, for
     * example a SPORTS constant becomes "sports", which matches the chip ids' style.
     */
    fun RssItem.toNewsItem(): NewsItem {
        return NewsItem(
            id = link,
            title = title,
            description = description,
            url = link,
            imageUrl = imageUrl,
            category = category.name.lowercase(),
            publishedAt = publishDate,
            source = source,
            videoId = videoId,
            trendingLevel = trendingLevel,
            altSources = altSources
        )
    }

    // Builds a display name from the URL's host, e.g. "www.site.example" -> "Site.example"
    private fun extractSource(url: String): String {
        return try {
            Uri.parse(url).host?.replace("www.", "")?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            } ?: "News"
        } catch (e: Exception) {
            "News"
        }
    }

    fun openNewsItem(item: NewsItem) {
        try {
            // Interest is recorded and RecordNewsOpenTask is launched before the item is opened.
            // Any exception from these steps is only logged, so opening still goes ahead.
            interestTracker?.recordInterest(item.category, item.source)

            lifecycleScope.launch(Dispatchers.IO, block = RecordNewsOpenTask(this, item))
        } catch (e: Exception) {
            Log.e(TAG, "Interest tracking failed: ${e.message}")
        }

        // Video items open in the YouTube app, or in a browser tab if that fails
        if (!item.videoId.isNullOrEmpty()) {
            // isNullOrEmpty carries a Kotlin contract, so after the check videoId is treated as a
            // non-null String.
            val videoId: String = item.videoId
            try {
                // If no installed app handles the vnd.youtube scheme, startActivity throws, and
                // the catch instead opens the watch page as a new in-app tab.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoId"))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: Exception) {
                val mainActivity = activity as? MainActivity
                val tab = mainActivity?.addNewTab("https://www.youtube.com/watch?v=$videoId", item.title)
                tab?.let { mainActivity?.handleTabSwitch(it) }
            }
            // Returning here stops a video item from also being opened as an article tab.
            return
        }

        // NORMAL ARTICLE HANDLING
        val mainActivity = activity as? MainActivity
        // If the host is not MainActivity, or no tab comes back, nothing is opened.
        val tab = mainActivity?.addNewTab(item.url, item.title)
        tab?.let { mainActivity?.handleTabSwitch(it) }
    }

    private fun setupCategoryChips() {
        // Each pair maps a display label to an id, and the id becomes the chip tag that the
        // checked-change listener reads. Note that "Tech" maps to "technology".
        val categories = listOf(
            "All" to "all", "India" to "india", "World" to "world",
            "Business" to "business", "Tech" to "technology",
            "Sports" to "sports", "Entertainment" to "entertainment",
            "Science" to "science", "Health" to "health", "Auto" to "auto",
            "Gaming" to "gaming", "Lifestyle" to "lifestyle",
            "Politics" to "politics", "Travel" to "travel"
        )
        // Clearing the group first stops chips from being duplicated when the view is rebuilt.
        binding.chipGroup.removeAllViews()
        for ((index, pair) in categories.withIndex()) {
            val name = pair.first
            val id = pair.second
            val chip = LayoutInflater.from(requireContext()).inflate(
                R.layout.item_category_chip,
                binding.chipGroup,
                false
            ) as Chip
            chip.text = name
            chip.tag = id
            // Generated ids give each chip a unique id, which ChipGroup needs in order to track
            // the checked chip.
            chip.id = View.generateViewId()
            chip.isChecked = (index == 0)
            binding.chipGroup.addView(chip)
        }
    }

    private fun setupRecyclerView() {
        // The adapter's (NewsItem) -> Unit callback: a row tap opens the item.
        val factoryA1: (NewsItem) -> Unit = { openNewsItem(it) }
        newsAdapter = NewsAdapter(factoryA1)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = newsAdapter
            // Tells RecyclerView that content changes do not resize the RecyclerView itself, which
            // saves a layout pass on each submitList.
            setHasFixedSize(true)
            addOnScrollListener(ScrollBehaviorListener(this@NewsFeatureFragment, 2))
        }
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            val fm = getParentFragmentManager()
            // Pops the parent manager's back stack when it has entries. Otherwise it opens the
            // home root and syncs the bottom navigation to match.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack()
            } else {
                (activity as? MainActivity)?.openRootFragment(R.id.nav_home)
                (activity as? MainActivity)?.updateBottomNavigation(R.id.nav_home)
            }
        }

        // Scroll-to-top button follows the list's scrolling
        val fabScrollTop = binding.root.findViewById<FloatingActionButton>(R.id.fab_scroll_top)
        // findViewById can return null here; the click listener below uses ?. for that case.
        binding.recyclerView.addOnScrollListener(ScrollBehaviorListener(fabScrollTop, 1))
        fabScrollTop?.setOnClickListener { binding.recyclerView.smoothScrollToPosition(0) }

        binding.btnLanguage.setOnClickListener { showLanguageDialog() }

        // Pull-to-refresh and the retry button both force a refresh, which resets paging to page
        // 1.
        binding.swipeRefresh.setOnRefreshListener { loadNews(forceRefresh = true) }

        binding.btnRetry.setOnClickListener { loadNews(forceRefresh = true) }

        binding.chipGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != View.NO_ID) {
                // NO_ID arrives when no chip is checked, and that case is ignored. A chip without
                // a String tag counts as "all".
                val chip = group.findViewById<Chip>(checkedId)
                val categoryId = chip.tag as? String ?: "all"
                // Checking the chip that is already selected does nothing. A real change clears
                // the list and reloads from page 1.
                if (currentCategory != categoryId) {
                    currentCategory = categoryId
                    newsList = emptyList()
                    updateUI()
                    loadNews(isCategorySwitch = true)
                }
            }
        }
    }

    /**
     * Shows the error panel in place of the list and the empty panel. The retry button on it calls
     * loadNews with forceRefresh.
     */
    fun showError(message: String) {
        binding.errorState.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        binding.emptyState.visibility = View.GONE
        binding.errorMessage.text = message
    }

    private fun showLanguageDialog() {
        val languages = arrayOf("Hindi (हिंदी)", "English")
        // Index 0 in the choices is Hindi and index 1 is English, which matches how which == 0 is
        // read below.
        val selectedIndex = if (isHindiLanguage) 0 else 1

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (isHindiLanguage) "भाषा चुनें (Select Language)" else "Select Language")
            .setSingleChoiceItems(languages, selectedIndex) { dialog, which ->
                val newLanguage = which == 0
                // Only an actual change is saved and triggers a reload. The reload uses
                // isCategorySwitch so that paging restarts at page 1. The dialog closes whatever
                // was picked.
                if (isHindiLanguage != newLanguage) {
                    isHindiLanguage = newLanguage
                    requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
                        .edit().putString("news_language", if (isHindiLanguage) "hi" else "en").apply()
                    newsList = emptyList()
                    updateUI()
                    loadNews(isCategorySwitch = true)
                    showSnackbar(if (isHindiLanguage) "भाषा हिंदी में बदली गई" else "Language changed to English")
                }
                dialog.dismiss()
            }
            .show()
    }

    private fun showSnackbar(message: String) {
        // view is null after the view is destroyed; in that case no snackbar is shown.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show() }
    }

    // ================================================================
    // ADAPTER
    // ================================================================

    inner class NewsAdapter(private val onItemClick: (NewsItem) -> Unit) : ListAdapter<NewsItem, RecyclerView.ViewHolder>(ItemDiffCallback(2)) {
        /**
         * View types are chosen by id prefix, so a row whose id starts with "ad_" is drawn as an
         * ad whatever its other fields hold.
         */
        private val TYPE_NEWS = 0
        private val TYPE_AD = 1

        override fun getItemViewType(position: Int): Int {
            return if (getItem(position).id.startsWith("ad_")) TYPE_AD else TYPE_NEWS
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_AD) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_ad, parent, false)
                AdViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_card, parent, false)
                NewsViewHolder(view)
            }
        }

        /**
         * Each holder type has its own bind. Ad rows carry no data, so AdViewHolder.bind takes no
         * item.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is NewsViewHolder) {
                holder.bind(getItem(position))
            } else if (holder is AdViewHolder) {
                holder.bind()
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            if (holder is AdViewHolder) {
                holder.releaseAd()
            }
        }

        inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Views are looked up once per holder and reused each time the holder is recycled.
             */
            private val titleText: TextView = itemView.findViewById(R.id.news_title)
            private val descriptionText: TextView = itemView.findViewById(R.id.news_description)
            private val timeText: TextView = itemView.findViewById(R.id.time)
            private val categoryText: TextView = itemView.findViewById(R.id.news_category)
            val imageView: ImageView = itemView.findViewById(R.id.image)
            private val shareBtn: View = itemView.findViewById(R.id.share_button)
            private val sourceText: TextView = itemView.findViewById(R.id.news_source)
            private val saveBtn: ImageView = itemView.findViewById(R.id.save_btn)

            // Extra views (null-safe)
            private val videoIcon: View? = itemView.findViewById(R.id.video_play_icon)
            /**
             * These views are declared nullable, and every use goes through ?., so a card layout
             * without them still binds.
             */
            private val trendingBadge: TextView? = itemView.findViewById(R.id.trending_badge)
            private val altSourcesLine: TextView? = itemView.findViewById(R.id.alt_sources_line)

            /**
             * Dates are formatted in the device locale, for example as "Mar 05". Each holder keeps
             * its own formatter instance.
             */
            private val dateFormatter = SimpleDateFormat("MMM dd", Locale.getDefault())

            /**
             * Runs on every recycle, so all visibility, text and click listeners are set again
             * each time. This way a reused card never keeps an earlier item's badge or click
             * target. For example, category "technology" is shown as "Technology".
             */
            fun bind(item: NewsItem) {
                titleText.text = item.title
                descriptionText.text = item.description
                sourceText.text = item.source

                timeText.text = formatTime(item.publishedAt)

                var category = item.category
                if (category.isNotEmpty()) {
                    category = category[0].toString().uppercase() + category.substring(1)
                }
                categoryText.text = category

                bindAltSources(item)

                // Show/hide video icon & trending badge
                val videoId = item.videoId
                videoIcon?.visibility = if (videoId != null) View.VISIBLE else View.GONE
                val trendingLevel = item.trendingLevel
                
                // A trendingLevel of 2 shows "Breaking", and any other positive value shows
                // "Trending"; 0 or a negative value hides the badge.
                if (trendingLevel > 0) {
                    trendingBadge?.visibility = View.VISIBLE
                    trendingBadge?.text = if (trendingLevel == 2) "🔴 Breaking" else "🔥 Trending"
                } else {
                    trendingBadge?.visibility = View.GONE
                }

                // ---------------- IMAGE LOADING ----------------
                imageView.visibility = View.VISIBLE

                // A null or empty imageUrl skips Glide and shows the placeholder directly.
                if (item.imageUrl?.isNotEmpty() == true) {
                    try {
                        // The request is tied to the fragment's lifecycle. It allows 15 000 ms
                        // before timing out, decodes at a 480×270 target size, and uses the same
                        // placeholder for loading, error and null-model states.
                        Glide.with(this@NewsFeatureFragment)
                            .load(item.imageUrl)
                            .timeout(15000)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(480, 270)
                            .encodeQuality(80)
                            .placeholder(R.drawable.news_placeholder)
                            .error(R.drawable.news_placeholder)
                            .fallback(R.drawable.news_placeholder)
                            .centerCrop()
                            .listener(object : RequestListener<Drawable> {
                                // Returning false leaves Glide to put the error drawable in place.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false // Glide shows the error drawable
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Images that look like icons, logos or strips are swapped for
                                    // the placeholder. For example, 120×90 counts as an icon,
                                    // 300×300 as a square logo, 1200×200 as a banner (ratio 6 >
                                    // 4), and 640×100 as tiny (height < 120). 640×360 matches none
                                    // of these, so false is returned and Glide shows the image. A
                                    // drawable with no intrinsic size (≤ 0) is never filtered.
                                    val w = resource.intrinsicWidth
                                    val h = resource.intrinsicHeight

                                    val isIcon = w > 0 && h > 0 && w < 150 && h < 150
                                    val isLogo = w > 0 && h > 0 && w == h && w < 400
                                    val isBanner = w > 0 && h > 0 && (w / h.toFloat() > 4 || h / w.toFloat() > 4)
                                    val isTiny = w > 0 && h > 0 && (w < 200 || h < 120)

                                    // Returning true tells Glide that the result has been handled,
                                    // so the placeholder set here is not replaced.
                                    return if (isIcon || isLogo || isBanner || isTiny) {
                                        imageView.setImageResource(R.drawable.news_placeholder)
                                        true
                                    } else false
                                }
                            })
                            .into(imageView)

                    } catch (e: Exception) {
                        // If building the request throws, the card still gets the placeholder
                        // instead of an empty image.
                        imageView.setImageResource(R.drawable.news_placeholder)
                    }
                } else {
                    imageView.setImageResource(R.drawable.news_placeholder)
                }

                // ---------------- CLICK HANDLERS ----------------
                itemView.setOnClickListener { onItemClick(item) }

                // The shared text is the title, a blank line, then the URL. Any failure, for
                // example no matching activity, is silently ignored.
                shareBtn.setOnClickListener {
                    try {
                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + item.url)
                            putExtra(Intent.EXTRA_SUBJECT, item.title)
                        }
                        itemView.context.startActivity(
                            Intent.createChooser(shareIntent, "Share News")
                        )
                    } catch (_: Exception) {}
                }

                saveBtn.setOnClickListener {
                    try {
                        // The item is saved by title and URL. The confirmation follows the
                        // fragment's current language setting, and any failure shows "Error
                        // saving" instead.
                        BookmarkManager.getInstance().addBookmark(itemView.context, item.title, item.url)
                        Snackbar.make(itemView,
                            if (this@NewsFeatureFragment.isHindiLanguage) "सहेजा गया" else "Saved to Bookmarks",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        Snackbar.make(itemView, "Error saving", Snackbar.LENGTH_SHORT).show()
                    }
                }
            }

            private fun bindAltSources(item: NewsItem) {
                // Drops blank names and any name that contains the primary source as a substring,
                // removes duplicates and keeps at most 3. For example, with source "Site" and
                // ["Site News", "Other", "Other", "", "A", "B"], the line reads "Also covered by
                // Other, A, B".
                val alt = item.altSources.filter { !it.isBlank() && !it.contains(item.source) }.distinct().take(3)
                if (alt.isEmpty()) {
                    altSourcesLine?.visibility = View.GONE
                    return
                }
                altSourcesLine?.text = "Also covered by ${alt.joinToString(", ")}"
                altSourcesLine?.visibility = View.VISIBLE
            }

            /**
             * Times under 60 000 ms give "Just now", and a future timestamp (negative difference)
             * does too. For example, 150 000 ms gives "2m ago" and 7 200 000 ms gives "2h ago".
             * From 86 400 000 ms (one day) on, the formatted date is shown; a publishedAt of 0
             * shows the epoch date.
             */
            private fun formatTime(timestamp: Long): String {
                val diff = System.currentTimeMillis() - timestamp
                return when {
                    diff < 60000L    -> "Just now"
                    diff < 3600000L  -> "${diff / 60000}m ago"
                    diff < 86400000L -> "${diff / 3600000}h ago"
                    else             -> dateFormatter.format(Date(timestamp))
                }
            }
        }

        inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Keeps the last loaded ad so it can be destroyed when this holder receives a new one
             * or is recycled.
             */
            private var currentNativeAd: NativeAd? = null
            private val adView: NativeAdView = itemView.findViewById(R.id.native_ad_view)

            fun releaseAd() {
                currentNativeAd?.destroy()
                currentNativeAd = null
            }

            fun bind() {
                try {
                    // A new ad request is made every time the holder is bound, including when it
                    // is rebound after scrolling. In the callback, the previous ad is destroyed
                    // before the new one replaces it and is drawn.
                    val adLoader = AdLoader.Builder(itemView.context, "ca-app-pub-0000000000000000/0000000000")
                        .forNativeAd { nativeAd ->
                            if (_binding == null) {
                                nativeAd.destroy()
                                return@forNativeAd
                            }
                            currentNativeAd?.destroy()
                            currentNativeAd = nativeAd
                            populateNativeAdView(nativeAd, adView)
                        }
                        .withAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                // A failed load is only logged, and the view keeps whatever it
                                // showed before.
                                Log.e("AdMobDebug", "Native Ad Failed to Load: Code=${error.code}, Message=${error.message}, Domain=${error.domain}")
                            }
                            override fun onAdLoaded() {}
                        })
                        .build()

                    adLoader.loadAd(AdRequest.Builder().build())
                } catch (e: Exception) {
                    Log.e("NewsAdapter", "Error loading Native Ad", e)
                }
            }

            private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
                // The asset views are registered on the NativeAdView first, and setNativeAd is
                // called last. A missing body or call-to-action becomes INVISIBLE, which keeps its
                // space, while a missing icon or advertiser becomes GONE. The headline is set
                // without a null check.
                adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)
                adView.headlineView = adView.findViewById(R.id.ad_headline)
                adView.bodyView = adView.findViewById(R.id.ad_body)
                adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                adView.iconView = adView.findViewById(R.id.ad_app_icon)
                adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

                (adView.headlineView as TextView).text = nativeAd.headline

                if (nativeAd.body == null) {
                    adView.bodyView?.visibility = View.INVISIBLE
                } else {
                    adView.bodyView?.visibility = View.VISIBLE
                    (adView.bodyView as TextView).text = nativeAd.body
                }

                if (nativeAd.callToAction == null) {
                    adView.callToActionView?.visibility = View.INVISIBLE
                } else {
                    adView.callToActionView?.visibility = View.VISIBLE
                    (adView.callToActionView as Button).text = nativeAd.callToAction
                }

                if (nativeAd.icon == null) {
                    adView.iconView?.visibility = View.GONE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
                    adView.iconView?.visibility = View.VISIBLE
                }

                if (nativeAd.advertiser == null) {
                    adView.advertiserView?.visibility = View.GONE
                } else {
                    (adView.advertiserView as TextView).text = nativeAd.advertiser
                    adView.advertiserView?.visibility = View.VISIBLE
                }

                adView.setNativeAd(nativeAd)
            }
        }
    }
}
