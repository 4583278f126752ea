/*
 * Builds the browser's home screen: a time-of-day greeting header, a grid of shortcuts, a search
 * bar that opens the search overlay, voice search, a trending deals row and a
 * news feed. News comes from RssRepository.getNews as lists grouped by NewsCategory. loadNews
 * splits each list into videos and articles and maps them to NewsItem, and updateNewsUI pushes
 * them into a ConcatAdapter. In that adapter, one carousel header hosts VideoAdapter and
 * NewsAdapter follows it. currentCategory, isHindiLanguage, newsList/videoList and the single
 * newsLoadJob are shared across these steps, and each new load cancels the previous job. The setup
 * order matters: repository and the adapters must exist before loadNews runs.
 */
package com.app.chromux

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.chromux.calendar.AiCalendarFragment
import com.app.chromux.databinding.FragmentHomeBinding
import com.app.chromux.news.model.NewsCategory
import com.app.chromux.news.model.RssItem
import com.app.chromux.store.AiStoreFragment
import com.app.chromux.store.TrendingDealsAdapter
import com.app.chromux.store.model.Product
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BackPressHandler
import unnamed.BookmarkManager
import unnamed.ItemDiffCallback
import unnamed.NewsItem
import unnamed.RssRepository
import unnamed.FestivalGreetingCoroutine
import unnamed.HomeFragmentCallback
import unnamed.ViewUtils
import unnamed.bindTrendingDeals
import unnamed.fetchTrendingDeals
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Besides showing the home screen, it implements BackPressHandler, but onBackPressed always
 * returns false, so this fragment never consumes a back press itself.
 */
class HomeFragment : Fragment(), BackPressHandler {

    /**
     * Non-null only between onCreateView and onDestroyView; callbacks that can fire outside that
     * window check this field rather than binding.
     */
    var _binding: FragmentHomeBinding? = null
    /**
     * Throws NullPointerException if read while _binding is null, so only use it where the view is
     * known to exist.
     */
    val binding: FragmentHomeBinding get() = _binding!!
    
    // News & Videos
    private var newsList: List<NewsItem> = emptyList()
    /**
     * Filled only by loadNews and read by updateNewsUI; the two lists are replaced wholesale,
     * never mutated in place.
     */
    private var videoList: List<NewsItem> = emptyList()
    /**
     * Holds a lowercase id such as "technology"; mapCategory turns it into a NewsCategory and
     * updateCategoryBadge turns it into a label.
     */
    private var currentCategory = "all"
    /**
     * True from the start of loadNews until its coroutine reaches one of its exit paths; a new
     * loadNews call reads it to decide whether to cancel newsLoadJob.
     */
    private var isNewsLoading = false
    private var newsLoadJob: Job? = null

    /**
     * Combines the single-item carousel header with the news list so both scroll as one
     * RecyclerView.
     */
    private lateinit var concatAdapter: ConcatAdapter

    companion object {
        private const val TAG = "HomeFragment"
        
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Returning null on an inflation failure means the fragment has no view, so the Fragment
     * machinery does not call onViewCreated and none of the setup runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return try {
            _binding = FragmentHomeBinding.inflate(inflater, container, false)
            binding.root
        } catch (e: Exception) {
            Log.e(TAG, "Error inflating HomeFragment", e)
            null
        }
    }

    /**
     * Listeners are removed while _binding still reaches their views, and the binding is dropped
     * last so no reference to the destroyed view hierarchy remains.
     */
    override fun onDestroyView() {
        appBarOffsetListener?.let { listener -> 
            _binding?.appBarLayout?.removeOnOffsetChangedListener(listener)
        }
        appBarOffsetListener = null
        tabCounterLayoutListener?.let { listener ->
            _binding?.homeTabCounterContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        tabCounterLayoutListener = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * The hour, the tab count and the chosen search engine can all change while the fragment is in
     * the background, so all of them are refreshed on every return to the foreground.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.showBottomNavigation(true)
        
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits, so other uiMode flags
        // such as the device type do not affect the comparison.
        val isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNightMode)
        
        updateGreeting()
        updateTabCounter()
        updateSearchIcon()
    }

    /**
     * Reapplies the same status bar icon setting that applyThemeStyling uses, so it matches the
     * current theme as the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        val isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    /**
     * The root and the coordinator get the same background drawable. The greeting and date text
     * stay white in both modes because they sit on the tinted header.
     */
    private fun applyThemeStyling(isNightMode: Boolean) {
        val bgRes = if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        binding.root.setBackgroundResource(bgRes)
        binding.coordinatorLayout.setBackgroundResource(bgRes)
        
        val textColor = if (isNightMode) ContextCompat.getColor(requireContext(), R.color.white) else ContextCompat.getColor(requireContext(), R.color.text_primary)
        val subtitleColor = if (isNightMode) Color.parseColor("#E0FFFFFF") else ContextCompat.getColor(requireContext(), R.color.text_secondary)
        
        binding.textGreeting.setTextColor(Color.WHITE)
        binding.textDate.setTextColor(Color.parseColor("#E0FFFFFF"))
        
        // Each grid cell is expected to be a LinearLayout whose child at index 1 is the label; the
        // safe casts skip any cell that does not match.
        for (i in 0 until binding.gridShortcuts.childCount) {
            val container = binding.gridShortcuts.getChildAt(i) as? LinearLayout
            val label = container?.getChildAt(1) as? TextView
            label?.setTextColor(textColor)
        }
        
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    /**
     * The whole setup is wrapped so that a failure is logged instead of crashing; any step after
     * the failing one is skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            if (_binding == null) return
            // 1. Setup single-source Repository
            try {
                // If this throws, repository stays uninitialised, and the access inside loadNews's
                // coroutine then throws too, which its generic catch turns into the error panel.
                repository = RssRepository.getInstance(requireContext())
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize RssRepository", e)
            }

            // 2. Load Preferences
            loadLanguagePreference()
            
            // 3. UI Setup
            setupUI()
            // setupNewsRecyclerView must come before loadNews, because updateNewsUI reads the
            // lateinit adapters that it creates.
            setupTrendingDeals()
            setupClickListeners()
            setupNewsRecyclerView()
            updateCategoryBadge()
            // Registered after the swipe refresh views exist, because the listener toggles
            // swipeRefresh.isEnabled.
            setupAppBarOffsetListener()

            // 4. Load News
            loadNews(forceRefresh = false)

            (activity as? MainActivity)?.updateBottomNavigation(R.id.nav_home)
        } catch (e: Exception) {
            Log.e(TAG, "Error in onViewCreated", e)
        }
    }

    /**
     * Shows "1" when the host is not MainActivity, has no tab manager, or the lookup throws.
     */
    private fun updateTabCounter() {
        try {
            val activity = activity as? MainActivity
            val tabManager = activity?.tabManager
            val count = tabManager?.getTabCount() ?: 1
            binding.txtHomeTabCount.text = count.toString()
        } catch (e: Exception) {
            binding.txtHomeTabCount.text = "1" // Fallback
        }
    }

    /**
     * Kept in a field so onDestroyView can unregister it and a second setup call can replace it
     * instead of adding another.
     */
    private var appBarOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    private fun setupAppBarOffsetListener() {
        // Starts fully transparent and INVISIBLE, which matches the expanded app bar, where the
        // offset listener computes an alpha of zero.
        binding.statusBarScrim.alpha = 0f
        binding.statusBarScrim.visibility = View.INVISIBLE
        
        binding.swipeRefresh.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light
        )
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.surface)
        )
        // The distance is in pixels, not density-scaled, so the pull needed to refresh varies in
        // physical length across screens.
        binding.swipeRefresh.setDistanceToTriggerSync(350)
        
        // Removing any earlier listener keeps repeated calls from stacking several offset
        // listeners on the same AppBarLayout.
        appBarOffsetListener?.let { binding.appBarLayout.removeOnOffsetChangedListener(it) }
        
        appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (_binding == null) return@OnOffsetChangedListener
            val totalScrollRange = appBarLayout.totalScrollRange
            // A zero scroll range would make the ratio below a division by zero, so the event is
            // ignored.
            if (totalScrollRange == 0) return@OnOffsetChangedListener
            
            // For a scroll range of 300, an offset of -150 gives 0.5, which gives a scrim alpha of
            // 0; -225 gives 0.75, alpha 0.5; and -300 gives 1.0, alpha 1.
            val collapseRatio = Math.abs(verticalOffset).toFloat() / totalScrollRange.toFloat()
            // Pull-to-refresh works only when the header is fully expanded, so a downward drag on
            // a collapsed header scrolls the header back instead of refreshing.
            binding.swipeRefresh.isEnabled = (verticalOffset == 0)
            
            // Scrim fades in over the second half of the collapse
            val scrimAlpha = ((collapseRatio - 0.5f) / 0.5f).coerceAtLeast(0f)
            binding.statusBarScrim.alpha = scrimAlpha
            
            // The 0.01 threshold hides a practically invisible scrim, and visibility is written
            // only when it actually changes.
            val shouldShowScrim = scrimAlpha > 0.01f
            if (shouldShowScrim != (binding.statusBarScrim.visibility == View.VISIBLE)) {
                binding.statusBarScrim.visibility = if (shouldShowScrim) View.VISIBLE else View.INVISIBLE
            }
        }
        
        binding.appBarLayout.addOnOffsetChangedListener(appBarOffsetListener)
    }

    // Keep reference to the listener to avoid multiple registrations
    private var tabCounterLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Wires every tap target on the screen. The flag below is local and captured by the lambda, so
     * each setup call gets its own guard.
     */
    private fun setupClickListeners() {
        // Guards against opening the search overlay twice from click and focus events
        var isSearchOverlayOpening = false
        val openSearchOverlay: () -> Unit = {
            if (!isSearchOverlayOpening) {
                isSearchOverlayOpening = true
                // Queries come back to performSearch; the quick pills go to HomeFragmentCallback.
                SearchOverlayFragment(HomeFragmentCallback(this, 0), HomeFragmentCallback(this, 1))
                    .show(parentFragmentManager, "SearchOverlay")
                // The reset is posted to the input's message queue, so the click and focus events
                // of the same tap see the flag still set and open the overlay once.
                binding.searchInput.post { isSearchOverlayOpening = false }
            }
        }

        binding.searchInput.apply {
            setOnClickListener { openSearchOverlay() }
            
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focus is cleared on the next loop pass so the field is not left focused and
                    // a later tap can gain focus and reopen the overlay.
                    binding.searchInput.post { binding.searchInput.clearFocus() }
                    openSearchOverlay()
                }
            }
        }

        binding.btnVoiceSearch.setOnClickListener { 
            checkVoicePermissionAndStart() 
        }

        binding.shortcutYoutube.setOnClickListener { openUrl("https://www.youtube.com") }
        binding.shortcutFacebook.setOnClickListener { openUrl("https://www.facebook.com") }
        binding.shortcutAllSites.setOnClickListener { openAllSitesFragment() }
        binding.shortcutInstagram.setOnClickListener { openUrl("https://www.instagram.com") }

        // Gaming Shortcut - Game Launcher
        binding.shortcutLudo.setOnClickListener {
            // GameActivity receives the bundled asset page and its title through these two extras.
            val intent = Intent(requireContext(), GameActivity::class.java)
            intent.putExtra("game_url", "file:///android_asset/ludo.html")
            intent.putExtra("game_title", "CHROMUX LUDO")
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.game_fade_in, R.anim.game_fade_out)
        }
        
        // Smart Shopping Shortcuts
        binding.shortcutAiStore.setOnClickListener {
            // A fresh AiStoreFragment is created on every tap, from both the shortcut and the
            // button.
            openFragmentSafely(AiStoreFragment())
        }
        binding.btnAiStore.setOnClickListener {
            openFragmentSafely(AiStoreFragment())
        }
        
        // Premium AI Calendar Shortcut
        binding.shortcutAiCalendar.setOnClickListener { openFragmentSafely(AiCalendarFragment()) }

        // Opens the media root screen and also updates the bottom navigation so its selection
        // matches.
        binding.shortcutMusic.setOnClickListener {
            (activity as? MainActivity)?.openRootFragment(R.id.nav_media)
            (activity as? MainActivity)?.updateBottomNavigation(R.id.nav_media)
        }

        binding.btnHomeTabCounter.setOnClickListener {
            (activity as? MainActivity)?.showTabSwitcher()
        }
        
        binding.btnSearchEngineIcon.setOnClickListener {
            showSearchEngineSelector()
        }

        // News Refresh Button - Force refresh bypasses cache
        binding.btnNewsRefresh.setOnClickListener { 
            // A button tap does not start the swipe indicator by itself; loadNews clears it again
            // because forceRefresh makes shouldShowLoading true.
            binding.swipeRefresh.isRefreshing = true
            loadNews(forceRefresh = true)
        }

        // News Settings Button
        binding.btnNewsSettings.setOnClickListener {
            showNewsSettingsSheet()
        }

        // Swipe-to-refresh
        binding.swipeRefresh.setOnRefreshListener {
            // The date and greeting are refreshed on a pull too, since the screen may have stayed
            // open past midnight or across a greeting boundary.
            updateGreeting()
            binding.textDate.text = DateFormat.format("EEEE, MMM d", Date())
            binding.appBarLayout.setExpanded(true, true)
            // Pull-to-refresh forces fresh fetch
            loadNews(forceRefresh = true)
        }

        // Retry always forces a fresh fetch, so a cached result from the failed attempt is not
        // reused.
        binding.btnRetry.setOnClickListener { loadNews(forceRefresh = true) }
    }

    /**
     * Does nothing when the host is not MainActivity; an exception from the transaction becomes a
     * snackbar instead of a crash.
     */
    private fun openFragmentSafely(fragment: Fragment) {
        try {
            (activity as? MainActivity)?.let { mainActivity ->
                mainActivity.openFragment(fragment)
            }
        } catch (e: Exception) {
            showSnackbar("Error opening screen")
        }
    }

    /**
     * VideoAdapter is not added to the ConcatAdapter. The carousel header attaches it to its own
     * horizontal RecyclerView when bound, and both adapters route taps to openNewsItem.
     */
    private fun setupNewsRecyclerView() {
        newsAdapter = NewsAdapter { newsItem -> openNewsItem(newsItem) }
        videoAdapter = VideoAdapter { newsItem -> openNewsItem(newsItem) }

        // Header holding the horizontal video carousel
        carouselHeaderAdapter = CarouselHeaderAdapter()

        // Video carousel header followed by the vertical news feed
        concatAdapter = ConcatAdapter(carouselHeaderAdapter, newsAdapter)

        binding.recyclerNews.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.concatAdapter
            // The size is not fixed, because the content height changes with carousel visibility
            // and the number of articles.
            setHasFixedSize(false)
        }
    }
    
    /**
     * Created in setupNewsRecyclerView; updateNewsUI throws if it runs before then.
     */
    private lateinit var carouselHeaderAdapter: CarouselHeaderAdapter

    private lateinit var newsAdapter: NewsAdapter
    private lateinit var videoAdapter: VideoAdapter

    // Smart Shopping - Trending Deals
    private fun setupTrendingDeals() {
        // Featured deals shown on the home screen
        val deals = listOf(
            Product("iPhone 15 (128GB)", "₹65,999", "https://www.amazon.in/dp/B0CHX2F5QT", "Electronics", imageUrl = "https://m.media-amazon.com/images/I/71d7rfSl0wL._SX679_.jpg", rating = "4.6"),
            Product("Nike Revolution 6", "₹2,797", "https://www.amazon.in/dp/B09WYP4KYZ", "Shoes", imageUrl = "https://m.media-amazon.com/images/I/71-LiZ3VL4L._UY695_.jpg", rating = "4.3"),
            Product("Lakme 9to5 CC Cream", "₹297", "https://www.amazon.in/dp/B07HGGPZQ4", "Beauty", imageUrl = "https://m.media-amazon.com/images/I/51oR0mJ+HlL._SX679_.jpg", rating = "4.1")
        )
        
        // The tapped product's link opens in a new tab, and a product without a link opens a fixed
        // store home page instead.
        val adapter = TrendingDealsAdapter(deals) { product -> 
            openUrl(product.url.ifEmpty { "https://www.amazon.in" })
        }
        // The deals scroll sideways, independently of the vertical news list.
        binding.recyclerTrendingDeals.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recyclerTrendingDeals.adapter = adapter
        
        // Deals fetched from the deals service replace the featured list once they arrive.
        lifecycleScope.launch(Dispatchers.IO) {
            val trendingDeals = Ref.ObjectRef<List<Product>>()
            trendingDeals.element = emptyList()
            fetchTrendingDeals(this@HomeFragment, trendingDeals)
            withContext(Dispatchers.Main) {
                bindTrendingDeals(this@HomeFragment, trendingDeals.element, Ref.ObjectRef())
            }
        }
    }

    private fun setupUI() {
        // "EEEE, MMM d" gives the full weekday and the short month in the device locale, for
        // example "Monday, Jan 5".
        binding.textDate.text = DateFormat.format("EEEE, MMM d", Date())
        updateGreeting()
    }

    private fun showGamesComingSoonDialog() {
        try {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Gaming Zone 🎮")
                .setMessage("We are building an ultimate gaming experience just for you!\n\nAccess thousands of games instantly without downloading.\n\nComing Soon... 🚀")
                .setPositiveButton("Can't Wait!", null)
                .show()
        } catch (e: Exception) {
            showSnackbar("Gaming Zone Coming Soon! 🎮")
        }
    }

    /**
     * The hour picks the greeting, the header drawable and the shortcut tint together: 5–11
     * morning, 12–16 afternoon, 17–20 evening, and 21–4 night. For example, hour 20 is evening and
     * hour 21 is night.
     */
    private fun updateGreeting() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Only the night branch also depends on the system dark mode, which picks between two tint
        // colours.
        val (greeting, headerBgRes, textColor) = when (hour) {
            in 5..11 -> Triple("Good Morning", R.drawable.bg_home_gradient_morning, ContextCompat.getColor(requireContext(), R.color.primary_light))
            in 12..16 -> Triple("Good Afternoon", R.drawable.bg_home_gradient_afternoon, ContextCompat.getColor(requireContext(), R.color.accent_secondary))
            in 17..20 -> Triple("Good Evening", R.drawable.bg_home_gradient_evening, ContextCompat.getColor(requireContext(), R.color.evening_accent))
            else -> Triple("Good Night", R.drawable.bg_home_gradient_night, 
                if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) ContextCompat.getColor(requireContext(), R.color.accent_primary) 
                else ContextCompat.getColor(requireContext(), R.color.primary_dark))
        }
        
        binding.textGreeting.text = greeting
        binding.headerBackground.setBackgroundResource(headerBgRes)
        
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
        
        // A festival on today's date replaces the greeting text.
        lifecycleScope.launch(Dispatchers.Main) {
            FestivalGreetingCoroutine(this@HomeFragment, year, dateStr).check()
        }
        
        val colorList = ColorStateList.valueOf(textColor)
        // Each shortcut cell's first child, the icon card, is tinted with SRC_ATOP so the colour
        // replaces the card's pixels while keeping its shape.
        for (i in 0 until binding.gridShortcuts.childCount) {
            val container = binding.gridShortcuts.getChildAt(i) as? LinearLayout
            val iconCard = container?.getChildAt(0) as? FrameLayout
            iconCard?.apply {
                backgroundTintList = colorList
                backgroundTintMode = PorterDuff.Mode.SRC_ATOP
            }
        }
    }
    
    // Category Helpers
    fun mapCategory(catId: String): NewsCategory = try {
        // Kotlin's uppercase is locale-independent, so "technology" reliably becomes TECHNOLOGY;
        // an id with no matching constant makes valueOf throw, which yields ALL.
        NewsCategory.valueOf(catId.uppercase())
    } catch (e: Exception) {
        NewsCategory.ALL
    }

    // Language & Repository
    var isHindiLanguage: Boolean = true // Default to Hindi
    /**
     * Assigned in onViewCreated; loadNews reads it inside its coroutine.
     */
    lateinit var repository: RssRepository
    
    /**
     * Load user's language preference from SharedPreferences.
     * "auto" follows the system language; "hi" or "hindi" select Hindi, anything else English.
     */
    private fun loadLanguagePreference() {
        // Same file and key that the settings sheet writes "hi" or "en" to, so a choice made there
        // wins over "auto" on the next view creation.
        val prefs = requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
        val langPref = prefs.getString("news_language", "auto") ?: "auto"
        
        isHindiLanguage = if (langPref == "auto") {
            val systemLocale = Locale.getDefault()
            // In auto mode only the system language code decides; for example, a default locale of
            // hi-IN gives Hindi and en-IN gives English.
            systemLocale.language == "hi"
        } else {
            langPref.equals("hi", ignoreCase = true) || langPref.equals("hindi", ignoreCase = true)
        }
    }

    private fun extractSource(url: String): String {
        return try {
            Uri.parse(url).host
                ?.replace("www.", "")
                ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                ?: "News"
        } catch (e: Exception) {
            "News"
        }
    }
    
    private fun openAllSitesFragment() {
        openFragmentSafely(AllSitesFragment())
    }

    /**
     * Opens the article in a new tab titled with the headline. Nothing happens if the host is not
     * MainActivity or addNewTab returns null.
     */
    fun openNewsItem(newsItem: NewsItem) {
        val activity = activity as? MainActivity
        val tab = activity?.addNewTab(newsItem.url, newsItem.title)
        tab?.let { activity.handleTabSwitch(it) } // handleTabSwitch handles selection + navigation
    }

    /**
     * Every tab opened this way, whether for a shortcut, a deal or a search, gets the title
     * "Search".
     */
    fun openUrl(url: String) {
        val activity = activity as? MainActivity
        val tab = activity?.addNewTab(url, "Search")
        tab?.let { activity.handleTabSwitch(it) }
    }

    fun performSearch() {
        try {
            var query = binding.searchInput.text.toString().trim()
            if (query.isEmpty()) {
                showSnackbar("Enter URL or search term")
                return
            }

            if (!URLUtil.isValidUrl(query)) {
                // If it looks like a URL (e.g. google.com), navigate directly
                if (query.contains(".") && !query.contains(" ")) {
                    if (!query.startsWith("http")) {
                        query = "https://$query"
                    }
                } else {
                    // Otherwise use selected search engine
                    query = ViewUtils.buildSearchUrl(requireContext(), query)
                }
            }

            // The field is cleared before the tab opens, so returning to the home screen shows an
            // empty search bar.
            binding.searchInput.setText("") // Clear input after search
            openUrl(query)
        } catch (e: Exception) {
            showSnackbar("Search failed: ${e.message}")
        }
    }

    // Voice Search & Permissions
    private val voiceSearchLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only the first recognition result is used, which is the recognizer's best match;
                // an empty or missing list is ignored.
                val data = result.data
                val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                val spokenText = results?.get(0)
                if (!spokenText.isNullOrEmpty()) {
                    binding.searchInput.setText(spokenText)
                    // performSearch reads the text back from the input and then clears it, so the
                    // spoken query goes through the same URL-or-search rules as typed text.
                    performSearch()
                }
            }
        }

    /**
     * Like voiceSearchLauncher, this is registered as a property initializer, so registration
     * happens during fragment construction, as the Activity Result API requires.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startVoiceSearch()
            else showSnackbar("Microphone permission required for voice search")
        }

    private fun checkVoicePermissionAndStart() {
        // If the permission is already granted, voice search starts at once; otherwise the system
        // prompt runs first, and the result callback starts voice search on a grant.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startVoiceSearch()
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun startVoiceSearch() {
        try {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now...")
            }
            // Launching throws when no app handles ACTION_RECOGNIZE_SPEECH, and the catch turns
            // that into a snackbar.
            voiceSearchLauncher.launch(intent)
        } catch (e: Exception) {
            showSnackbar("Voice search not available on this device")
        }
    }

    // UI Updates
    private fun updateSearchIcon() {
        // Called from onResume and after an engine change, so the guard protects against calls
        // made while the view is gone.
        if (_binding == null) return
        try {
            val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)
            // Stores display names written by setEngine, such as "Bing"; a null or unrecognised
            // value falls through to the google.com favicon below.
            val engine = prefs.getString("search_engine", "Google")
            
            // Reset button appearance
            binding.btnSearchEngineIcon.apply {
                 // A previous load failure may have left a grey tint on the icon, and the coloured
                 // favicon would show through it without this reset.
                 clearColorFilter()
                 imageTintList = null
                 alpha = 1f
            }
            
            val domain = when (engine) {
                "Startpage" -> "startpage.com"
                "Bing" -> "bing.com"
                "Yahoo" -> "yahoo.com"
                "DuckDuckGo" -> "duckduckgo.com"
                else -> "google.com"
            }
            
            // Uses the public Google favicon service at 64 pixels; while loading or on failure,
            // the icon shows the local search drawable.
            val url = "https://www.google.com/s2/favicons?sz=64&domain_url=$domain"
            Glide.with(this)
                .load(url)
                .placeholder(R.drawable.ic_search)
                .error(R.drawable.ic_search)
                .fitCenter()
                .listener(faviconListener(binding.btnSearchEngineIcon))
                .into(binding.btnSearchEngineIcon)
        } catch (e: Exception) {
            if (_binding != null) {
                binding.btnSearchEngineIcon.setImageResource(R.drawable.ic_search)
                binding.btnSearchEngineIcon.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.text_secondary)
            }
        }
    }

    // Tints the fallback icon when the favicon cannot be loaded
    private fun faviconListener(imageView: ImageView): RequestListener<Drawable> =
        object : RequestListener<Drawable> {
            // Tints the error drawable grey so the fallback icon matches the secondary text
            // colour; returning false lets Glide still set that error drawable.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                imageView.imageTintList = ContextCompat.getColorStateList(imageView.context, R.color.text_secondary)
                return false
            }

            // Returning false lets Glide put the loaded favicon into the view as usual.
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                return false
            }
        }

    /**
     * Lists are copied with toList because ListAdapter skips diffing when handed the same list
     * instance it already holds.
     */
    fun updateNewsUI() {
        videoAdapter.submitList(videoList.toList())
        // The header stays in the adapter even when empty; it only collapses, so news rows keep
        // their positions after it.
        carouselHeaderAdapter.updateVisibility(videoList.isNotEmpty(), videoList.size)

        // When both lists are empty, the news adapter keeps its previous items, but the list is
        // hidden behind the empty state.
        if (newsList.isEmpty() && videoList.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            binding.recyclerNews.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.recyclerNews.visibility = View.VISIBLE
            newsAdapter.submitList(newsList.toList())
        }
    }

    private fun updateCategoryBadge() {
        if (_binding == null) return
        val catId = currentCategory
        // Labels mirror the chip titles in the settings sheet; for example, "technology" shows
        // "Tech", and any unknown id shows "All".
        val name = when(catId) {
            "technology" -> "Tech"
            "business" -> "Business"
            "sports" -> "Sports"
            "health" -> "Health"
            "entertainment" -> "Entertainment"
            "science" -> "Science"
            "india" -> "India"
            "world" -> "World"
            else -> "All" 
        }
        binding.txtActiveCategory.text = name
    }

    /**
     * Starts a news fetch for currentCategory. A forced refresh or category switch clears the
     * lists and shows the shimmer. A plain load with items already on screen keeps them visible
     * and swaps them in silently once the fetch returns.
     */
    private fun loadNews(forceRefresh: Boolean = false, isCategorySwitch: Boolean = false) {
        // Cancel previous job if running
        if (isNewsLoading) {
            // Only one fetch runs at a time; the older job is cancelled so its result cannot
            // overwrite the newer category's items.
            newsLoadJob?.cancel()
            isNewsLoading = false
        }

        isNewsLoading = true
        
        // Shimmer is shown on a forced refresh, a category switch, or when nothing is loaded yet
        val shouldShowLoading = forceRefresh || isCategorySwitch || newsList.isEmpty()
        
        if (forceRefresh || isCategorySwitch) {
            // Cleared first so articles from the previous category never appear under the new one
            // while loading.
            newsList = emptyList()
            videoList = emptyList()
            updateNewsUI() // Clears current UI
            binding.recyclerNews.visibility = View.GONE
            binding.shimmerView.visibility = View.VISIBLE
            binding.shimmerView.startShimmer()
        } else if (newsList.isEmpty()) {
            binding.recyclerNews.visibility = View.GONE
            binding.shimmerView.visibility = View.VISIBLE
            binding.shimmerView.startShimmer()
        }

        // Any error or empty panel from a previous attempt is hidden before the new attempt
        // starts.
        binding.errorState.visibility = View.GONE
        binding.emptyState.visibility = View.GONE

        // Runs in the view lifecycle scope on the main dispatcher, so binding can be touched
        // directly after getNews returns, and the job ends with the view.
        newsLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Single source call: Repository handles caching, grouping and categorizing
                val grouped = repository.getNews(forceRefresh = forceRefresh || isCategorySwitch)
                
                // Get category-specific articles
                val category = mapCategory(currentCategory)
                
                // Articles for the selected category, or an empty list when the repository has no
                // group for it.
                var rawItems = grouped[category] ?: emptyList()
                var videoItems: List<RssItem> = emptyList()
                
                // Show videos for video-capable categories (case-insensitive check)
                val videoCategories = setOf("all", "general", "technology", "sports", "entertainment")
                // Only these category ids also request a video split; getCategorizedItems returns
                // a videos list and a news list, limited to 100.
                if (currentCategory.lowercase() in videoCategories) {
                    val (fetchedVideos, fetchedNews) = repository.getCategorizedItems(grouped, category, limit = 100)
                    videoItems = fetchedVideos
                    rawItems = fetchedNews
                }

                // Drop news items that are videos or repeat a video title
                val videoTitles = videoItems.map { it.title }.toSet()
                
                val (finalVideos, finalNews) = if (videoItems.isNotEmpty()) {
                    // An item survives only if it has no non-blank videoId and its title is not in
                    // videoTitles. For example, an item with videoId " abc " is dropped, while one
                    // with videoId "  " is kept.
                    val unique = rawItems.filter { item ->
                        val videoId = item.videoId?.trim()
                        val isVideoLink = videoId != null && videoId.isNotEmpty()
                        val titleMatch = videoTitles.contains(item.title)
                        
                        !isVideoLink && !titleMatch
                    }
                    Pair(videoItems, unique)
                } else {
                    Pair(emptyList<RssItem>(), rawItems)
                }

                newsList = finalNews.map { it.toNewsItem() }
                videoList = finalVideos.map { it.toNewsItem() }
                
                // Update UI
                updateNewsUI()
                // The swipe indicator is cleared here only on the loading path; a silent
                // background refresh never turned it on.
                if (shouldShowLoading) {
                    binding.shimmerView.stopShimmer() 
                    binding.shimmerView.visibility = View.GONE
                    binding.swipeRefresh.isRefreshing = false
                }
                
                // Reached only after the UI has been updated, so a throw above goes to a catch
                // that resets the flag itself.
                isNewsLoading = false
            } catch (e: java.util.concurrent.CancellationException) {
                // Cancelled with the view (onDestroyView): there is nothing left to update.
                if (_binding == null) return@launch
                // A newer load has replaced this job and now owns the loading state.
                if (coroutineContext[Job] !== newsLoadJob) return@launch
                // Job was cancelled (e.g. category switched); show what is already loaded
                updateNewsUI()
                if (shouldShowLoading) {
                    binding.shimmerView.stopShimmer() 
                    binding.shimmerView.visibility = View.GONE
                }
                binding.swipeRefresh.isRefreshing = false
                isNewsLoading = false
            } catch (e: Exception) {
                Log.e(TAG, "Error loading news", e)
                
                // Errors are shown only when the user asked for a refresh or nothing is on screen.
                // Because a category switch cleared newsList, a failed switch always shows the
                // error panel.
                if (forceRefresh || newsList.isEmpty()) {
                    showNewsError("Failed to load news. Please try again.")
                }
                
                if (shouldShowLoading) {
                    binding.shimmerView.stopShimmer()
                    binding.shimmerView.visibility = View.GONE
                }
                
                // Always cleared on failure, since the error path may follow either a pull or a
                // button tap.
                binding.swipeRefresh.isRefreshing = false
                isNewsLoading = false
            }
        }
    }

    fun scrollToTop() {
        // The activity may call this while no view exists, which is why _binding is checked
        // instead of reading binding directly.
        if (_binding != null) {
            binding.appBarLayout.setExpanded(true, true)
            binding.recyclerNews.smoothScrollToPosition(0)
        }
    }
    
    /**
     * The error panel replaces both the list and the empty state; the next loadNews hides it
     * again.
     */
    fun showNewsError(message: String) {
        binding.errorState.visibility = View.VISIBLE
        binding.recyclerNews.visibility = View.GONE
        binding.emptyState.visibility = View.GONE
        binding.errorMessage.text = message
    }

    /**
     * Builds the language and category sheet with colours chosen for the current mode. Changing
     * either setting persists it or updates currentCategory, then reloads the news through
     * loadNews.
     */
    private fun showNewsSettingsSheet() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.bottom_sheet_news_settings, null)

        val isNight = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val sheetBackground = if (isNight) "#161A20" else "#FFFFFF"
        val sectionBackground = if (isNight) "#202630" else "#F8FAFC"
        val titleColor = if (isNight) "#F5F7FA" else "#1F2937"
        val subtitleColor = if (isNight) "#AAB4C0" else "#667085"
        val chipBackground = if (isNight) "#123B45" else "#DDF7FF"
        val chipStroke = if (isNight) "#26303B" else "#EEF2F6"
        val selectedLanguageFill = if (isNight) "#22" + "34D399" else "#24" + "34D399"
        val dividerColor = if (isNight) "#22FFFFFF" else "#16000000"

        // The sheet uses a 24dp corner radius and the two sections use 18dp; only the sections get
        // a divider-coloured outline.
        sheetView.background = roundedRect(sheetBackground, 24f)
        sheetView.findViewById<View?>(R.id.section_news_language)?.background = roundedRect(sectionBackground, 18f, dividerColor)
        sheetView.findViewById<View?>(R.id.section_news_categories)?.background = roundedRect(sectionBackground, 18f, dividerColor)

        sheetView.findViewById<TextView?>(R.id.txt_news_settings_title)?.setTextColor(Color.parseColor(titleColor))
        sheetView.findViewById<TextView?>(R.id.txt_news_settings_subtitle)?.setTextColor(Color.parseColor(subtitleColor))
        sheetView.findViewById<TextView?>(R.id.txt_category_header)?.setTextColor(Color.parseColor(subtitleColor))
        
        // Language Setup
        val langToggle = sheetView.findViewById<MaterialButtonToggleGroup>(R.id.toggle_language)
        val txtCurrentLang = sheetView.findViewById<TextView>(R.id.txt_current_language)
        val btnHindi = sheetView.findViewById<MaterialButton>(R.id.btn_lang_hindi)
        val btnEnglish = sheetView.findViewById<MaterialButton>(R.id.btn_lang_english)
        
        // Restore state
        if (isHindiLanguage) {
             langToggle.check(R.id.btn_lang_hindi)
             txtCurrentLang.text = "हिंदी"
        } else {
             langToggle.check(R.id.btn_lang_english)
             txtCurrentLang.text = "English"
        }
        // In each state list the checked state comes first and the empty state last, because the
        // first matching state wins; unchecked buttons blend into the section background.
        listOf(btnHindi, btnEnglish).forEach { button ->
            button?.setTextColor(Color.parseColor(titleColor))
            button?.strokeColor = ColorStateList.valueOf(Color.parseColor("#00A6C8"))
            button?.backgroundTintList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(Color.parseColor(selectedLanguageFill), Color.parseColor(sectionBackground))
            )
        }
        txtCurrentLang.setTextColor(Color.parseColor(subtitleColor))

        // Toggle Listener
        langToggle.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                val newLangIsHindi = (checkedId == R.id.btn_lang_hindi)
                if (isHindiLanguage != newLangIsHindi) {
                    isHindiLanguage = newLangIsHindi
                    txtCurrentLang.text = if (isHindiLanguage) "हिंदी" else "English"
                    
                    // Save Preference
                    requireContext().getSharedPreferences("news_settings", Context.MODE_PRIVATE)
                        .edit().putString("news_language", if (isHindiLanguage) "hi" else "en").apply()
                    
                    updateGreeting()
                    // Passing isCategorySwitch clears the current lists and forces a fresh fetch,
                    // so articles in the old language disappear at once.
                    loadNews(isCategorySwitch = true)
                    showSnackbar(if (isHindiLanguage) "भाषा हिंदी में बदली गई" else "Language changed to English")
                }
            }
        }

        // Category Setup
        val chipGroup = sheetView.findViewById<ChipGroup>(R.id.chip_group_settings)
        // Each pair is a chip title and a category id; the ids match those handled by
        // updateCategoryBadge and mapped by mapCategory.
        val categories = listOf(
            "All" to "all",
            "India" to "india",
            "World" to "world",
            "Business" to "business",
            "Tech" to "technology",
            "Sports" to "sports",
            "Entertainment" to "entertainment",
            "Science" to "science",
            "Health" to "health"
        )

        // Clears any chips already in the group before the category chips are added, so the list
        // appears exactly once.
        chipGroup.removeAllViews()
        
        categories.forEach { (title, id) ->
            val chip = LayoutInflater.from(requireContext()).inflate(R.layout.item_category_chip, chipGroup, false) as Chip
            chip.text = title
            chip.tag = id // Store ID in tag
            // ChipGroup tracks the checked chip by view id, and chips inflated from the same
            // layout would otherwise share one id.
            chip.id = View.generateViewId() // Unique ID essential for group
            chip.isCheckable = true
            // The checked state is set before the group listener is registered below, so the
            // initial selection does not trigger a reload.
            chip.isChecked = (id == currentCategory)
            chip.setTextColor(Color.parseColor(titleColor))
            chip.chipStrokeColor = ColorStateList.valueOf(Color.parseColor("#00A6C8"))
            chip.chipStrokeWidth = 1f
            chip.chipBackgroundColor = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(Color.parseColor(chipBackground), Color.parseColor(chipStroke))
            )
            chip.rippleColor = ColorStateList.valueOf(Color.parseColor("#3300A6C8"))
            chipGroup.addView(chip)
        }

        chipGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != View.NO_ID) {
                val chip = group.findViewById<Chip>(checkedId)
                // A chip without a String tag falls back to "all".
                val id = (chip?.tag as? String) ?: "all"
                if (currentCategory != id) {
                    currentCategory = id
                    updateCategoryBadge()
                    // Not forced, but isCategorySwitch still clears the lists and asks the
                    // repository for fresh data.
                    loadNews(forceRefresh = false, isCategorySwitch = true)
                }
            }
        }

        bottomSheetDialog.setContentView(sheetView)
        
        // Transparent background for rounded corners
        (sheetView.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        
        bottomSheetDialog.show()
    }

    /**
     * Builds a rectangle with a corner radius given in dp. For example, 24dp at density 3.0
     * becomes 72 pixels; the optional outline is 1 pixel wide whatever the density.
     */
    private fun roundedRect(color: String, radiusDp: Float, strokeColor: String? = null): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radiusDp * resources.displayMetrics.density
            setColor(Color.parseColor(color))
            if (strokeColor != null) {
                setStroke(1, Color.parseColor(strokeColor))
            }
        }
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Writes the engine display name to "search_engine" in ChromuxSettings, where updateSearchIcon
     * and the search URL building read it. The names passed here must match the names
     * updateSearchIcon maps to domains.
     */
    private fun showSearchEngineSelector() {
        try {
            val bottomSheet = BottomSheetDialog(requireContext())
            val view = layoutInflater.inflate(R.layout.bottom_sheet_search_engines, null)
            bottomSheet.setContentView(view)

            val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)

            // Load Icons
            loadSelectorIcon(view, R.id.img_se_google, "google.com")
            loadSelectorIcon(view, R.id.img_se_bing, "bing.com")
            loadSelectorIcon(view, R.id.img_se_duckduckgo, "duckduckgo.com")
            loadSelectorIcon(view, R.id.img_se_yahoo, "yahoo.com")
            loadSelectorIcon(view, R.id.img_se_startpage, "startpage.com")

            view.findViewById<View>(R.id.btn_se_google)?.setOnClickListener { setEngine(prefs, bottomSheet, "Google") }
            view.findViewById<View>(R.id.btn_se_bing)?.setOnClickListener { setEngine(prefs, bottomSheet, "Bing") }
            view.findViewById<View>(R.id.btn_se_duckduckgo)?.setOnClickListener { setEngine(prefs, bottomSheet, "DuckDuckGo") }
            view.findViewById<View>(R.id.btn_se_yahoo)?.setOnClickListener { setEngine(prefs, bottomSheet, "Yahoo") }
            view.findViewById<View>(R.id.btn_se_startpage)?.setOnClickListener { setEngine(prefs, bottomSheet, "Startpage") }

            try {
                val bottomSheetView = bottomSheet.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                // Clears the Material sheet container's background so the layout's own background
                // defines the shape; a failure here only affects looks and is ignored.
                bottomSheetView?.background = ColorDrawable(Color.TRANSPARENT)
            } catch (_: Exception) { }

            bottomSheet.show()
        } catch (e: Exception) {
            showSnackbar("Error opening selector")
        }
    }

    /**
     * Loads one engine favicon into the sheet, skipping missing views silently; tints are cleared
     * first because the shared listener tints the view on failure.
     */
    private fun loadSelectorIcon(view: View, imageId: Int, domain: String) {
        try {
            val imageView = view.findViewById<ImageView>(imageId)
            if (imageView != null) {
                imageView.clearColorFilter()
                imageView.imageTintList = null
                val url = "https://www.google.com/s2/favicons?sz=64&domain_url=$domain"
                Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.ic_search)
                    .error(R.drawable.ic_search)
                    .fitCenter()
                    .listener(faviconListener(imageView))
                    .into(imageView)
            }
        } catch (e: Exception) {
            // Ignore errors in selector loading
        }
    }

    private fun setEngine(prefs: SharedPreferences, sheet: BottomSheetDialog, engine: String) {
            // apply updates the in-memory preferences at once, so updateSearchIcon on the next
            // line already reads the new engine.
            prefs.edit().putString("search_engine", engine).apply()
            updateSearchIcon()
            sheet.dismiss()
            showSnackbar("Search engine set to $engine")
    }

    private fun showSnackbar(message: String) {
        // Does nothing when the fragment has no view, so it is harmless from late callbacks.
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show() }
    }
    
    /**
     * Maps a repository item to the list model. The id is the link's hash, so the same link always
     * gets the same id, and the category enum name is lowercased, for example TECHNOLOGY to
     * "technology".
     */
    fun RssItem.toNewsItem(): NewsItem {
        return NewsItem(
            id = link.hashCode().toString(),
            title = title,
            description = description,
            url = link,
            imageUrl = imageUrl,
            category = category.name.lowercase(),
            publishedAt = publishDate,
            source = if (source.isNotEmpty() && source != "Unknown") source else extractSource(link),
            videoId = videoId,
            trendingLevel = trendingLevel,
            altSources = altSources
        )
    }
    
    /**
     * Always reports exactly one item. When hidden it binds a zero-size, GONE view instead of
     * removing the item, so the ConcatAdapter layout never changes shape.
     */
    inner class CarouselHeaderAdapter : RecyclerView.Adapter<CarouselHeaderAdapter.HeaderViewHolder>() {
        private var isVisible = false
        private var count = 0

        fun updateVisibility(visible: Boolean, totalCount: Int) {
            // Rebinding happens only when visibility or the count actually changes, which avoids
            // redrawing the carousel on every news update.
            if (isVisible != visible || count != totalCount) {
                isVisible = visible
                count = totalCount
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_carousel, parent, false)
            return HeaderViewHolder(view)
        }

        override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
            if (isVisible) {
                holder.itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                holder.itemView.visibility = View.VISIBLE
                // Shows the total number of videos, as passed to updateVisibility.
                holder.countText.text = "$count videos"
                
                // Setup recycler with shared adapter
                if (holder.recycler.adapter == null) {
                    holder.recycler.layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    holder.recycler.adapter = videoAdapter
                }
            } else {
                // Zero-size layout params make the hidden header take no space; GONE alone would
                // still leave a RecyclerView item.
                holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                holder.itemView.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int = 1 

        inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val countText: TextView = view.findViewById(R.id.txt_video_count)
            val recycler: RecyclerView = view.findViewById(R.id.recycler_horizontal_videos)
        }
    }

    inner class NewsAdapter(private val onItemClick: (NewsItem) -> Unit) : 
        ListAdapter<NewsItem, NewsAdapter.NewsViewHolder>(ItemDiffCallback(0)) {
        
        /**
         * Lives as long as the adapter, so opened articles stay dimmed until the adapter is
         * recreated with a new view.
         */
        private val clickedUrls = mutableSetOf<String>()
        /**
         * Holds the furthest position that has animated; rows fade in only beyond it, so scrolling
         * back up does not replay the animation.
         */
        private var lastAnimatedPosition = -1
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_card, parent, false)
            return NewsViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
            val newsItem = getItem(position)
            holder.bind(newsItem)
        }
        
        inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val titleText: TextView = itemView.findViewById(R.id.news_title)
            private val descriptionText: TextView = itemView.findViewById(R.id.news_description)
            private val timeText: TextView = itemView.findViewById(R.id.time)
            private val categoryText: TextView = itemView.findViewById(R.id.news_category)
            val imageView: ImageView = itemView.findViewById(R.id.image)
            private val shareBtn: View = itemView.findViewById(R.id.share_button)
            private val sourceText: TextView = itemView.findViewById(R.id.news_source)
            private val saveBtn: ImageView = itemView.findViewById(R.id.save_btn)
            private val trendingBadge: TextView = itemView.findViewById(R.id.trending_badge)
            private val videoPlayIcon: View = itemView.findViewById(R.id.video_play_icon)
            
            // Alt-source footer line
            private val altSourcesLine: TextView = itemView.findViewById(R.id.alt_sources_line)
            
            /**
             * For source "Daily" and alternatives ["daily", "Gazette", "", "Gazette", "Herald",
             * "Post"], the result is "Also covered by Gazette, Herald, Post": the matching and
             * blank entries are dropped, the duplicate is removed, and at most three are kept.
             */
            private fun bindAltSources(item: NewsItem) {
                // Filter out entries that duplicate the primary source label (case-insensitive)
                val alts = item.altSources
                    .filter { it.isNotBlank() && !it.equals(item.source, ignoreCase = true) }
                    .distinct()
                    .take(3)
                if (alts.isEmpty()) {
                    altSourcesLine.visibility = View.GONE
                } else {
                    altSourcesLine.text = "Also covered by ${alts.joinToString(", ")}"
                    altSourcesLine.visibility = View.VISIBLE
                }
            }
            
            /**
             * For example, a difference of 59,999 ms gives "Just now", 150,000 gives "2m ago",
             * 7,200,000 gives "2h ago", and a day or more gives a date like "Jan 05". A future
             * timestamp gives a negative difference, which also gives "Just now".
             */
            private fun formatTime(timestamp: Long): String {
                val now = System.currentTimeMillis()
                val diff = now - timestamp
                
                return when {
                    diff < 60000 -> "Just now"
                    diff < 3600000 -> "${diff / 60000}m ago"
                    diff < 86400000 -> "${diff / 3600000}h ago"
                    else -> SimpleDateFormat("MMM dd", Locale.getDefault()).format(Date(timestamp))
                }
            }
            
            /**
             * Shows the site's 128-pixel favicon centred on a dark background in place of a
             * missing article image; a URL without a host, or a failed load, gives the news
             * placeholder.
             */
            fun loadFallbackImage(item: NewsItem, target: ImageView) {
                target.setBackgroundColor(Color.parseColor("#1A1A2E"))
                target.scaleType = ImageView.ScaleType.CENTER
                
                // Get domain
                val domain = try {
                    val uri = Uri.parse(item.url)
                    uri?.host?.removePrefix("www.") ?: ""
                } catch (e: Exception) { "" }
                
                if (domain.isNotEmpty()) {
                    // Use Google Favicon service
                    val faviconUrl = "https://www.google.com/s2/favicons?sz=128&domain_url=$domain"
                    try {
                        Glide.with(itemView.context)
                            .load(faviconUrl)
                            .error(R.drawable.news_placeholder)
                            .override(128, 128)
                            .into(target)
                    } catch (e: Exception) {
                        target.setImageResource(R.drawable.news_placeholder)
                    }
                } else {
                    target.setImageResource(R.drawable.news_placeholder)
                }
            }
            
            /**
             * Every view property is set on each bind because holders are recycled, and any value
             * left unset would show data from an earlier article.
             */
            fun bind(newsItem: NewsItem) {
                titleText.text = newsItem.title
                descriptionText.text = newsItem.description
                sourceText.text = newsItem.source
                
                timeText.text = formatTime(newsItem.publishedAt)
                categoryText.text = newsItem.category.replaceFirstChar { it.uppercase() }
                
                bindAltSources(newsItem)
                
                // Trending badge
                when (newsItem.trendingLevel) {
                    // A level of 2 shows the breaking label and 1 shows the trending label; any
                    // other level hides the badge.
                    2 -> {
                        trendingBadge.text = "🔴 Breaking"
                        trendingBadge.visibility = View.VISIBLE
                    }
                    1 -> {
                        trendingBadge.text = "🔥 Trending"
                        trendingBadge.visibility = View.VISIBLE
                    }
                    else -> trendingBadge.visibility = View.GONE
                }
                
                // Video play icon overlay
                if (!newsItem.videoId.isNullOrEmpty()) {
                    videoPlayIcon.visibility = View.VISIBLE
                    // The source colour is set in both branches so a recycled video row does not
                    // pass its colour on to a plain article.
                    sourceText.setTextColor(Color.parseColor("#FF0000")) // YouTube red
                } else {
                    videoPlayIcon.visibility = View.GONE
                    sourceText.setTextColor(Color.parseColor("#00E5FF")) // Default accent
                }
                
                // Reset state before loading (needed for recycling)
                imageView.visibility = View.VISIBLE
                imageView.setBackgroundColor(Color.TRANSPARENT)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                val imageUrl = newsItem.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    try {
                        // Decoding as RGB_565 uses 2 bytes per pixel instead of 4, which halves
                        // the memory each thumbnail takes.
                        Glide.with(itemView.context)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .load(imageUrl)
                            .placeholder(android.R.color.black)
                            .fallback(android.R.color.black)
                            // Falls back to the favicon on a failed load, and also when the bitmap
                            // looks like an icon, a logo or a banner rather than a photo.
                            .listener(NewsImageListener(this, newsItem))
                            .into(imageView)
                    } catch (e: Exception) {
                        loadFallbackImage(newsItem, imageView)
                    }
                } else {
                    loadFallbackImage(newsItem, imageView)
                }
                
                // Dimmed title for already opened articles
                titleText.alpha = if (clickedUrls.contains(newsItem.url)) 0.5f else 1.0f
                
                // Animate items the first time they appear
                if (bindingAdapterPosition > lastAnimatedPosition) {
                    itemView.startAnimation(AnimationUtils.loadAnimation(itemView.context, R.anim.fade_in))
                    lastAnimatedPosition = bindingAdapterPosition
                }
                
                itemView.setOnClickListener { onNewsItemClicked(newsItem) }
                shareBtn.setOnClickListener { view -> onShareNewsClicked(newsItem, view) }
                saveBtn.setOnClickListener { view -> onSaveNewsClicked(newsItem, view) }
            }
            
            /**
             * The URL is recorded and the row rebound first, so the title is already dimmed when
             * the user comes back from the opened tab.
             */
            private fun onNewsItemClicked(newsItem: NewsItem) {
                clickedUrls.add(newsItem.url)
                notifyItemChanged(bindingAdapterPosition)
                onItemClick(newsItem)
            }
            
            /**
             * Sends the headline and link as plain text through the system chooser; any failure,
             * including no app to share with, is swallowed.
             */
            private fun onShareNewsClicked(newsItem: NewsItem, view: View) {
                try {
                    view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.bounce_scale))
                    val intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, "${newsItem.title}\n\n${newsItem.url}")
                        putExtra(Intent.EXTRA_SUBJECT, newsItem.title)
                    }
                    itemView.context.startActivity(Intent.createChooser(intent, "Share News"))
                } catch (e: Exception) { /* silently ignore share errors */ }
            }
            
            private fun onSaveNewsClicked(newsItem: NewsItem, view: View) {
                try {
                    view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.bounce_scale))
                    // Saves the headline and URL through the shared BookmarkManager, and the
                    // confirmation language follows isHindiLanguage.
                    BookmarkManager.getInstance().addBookmark(itemView.context, newsItem.title, newsItem.url)
                    Snackbar.make(itemView, if (isHindiLanguage) "सहेजा गया" else "Saved to Bookmarks", Snackbar.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Snackbar.make(itemView, "Error saving", Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    // VideoAdapter for the horizontal carousel
    inner class VideoAdapter(private val onItemClick: (NewsItem) -> Unit) : 
        ListAdapter<NewsItem, VideoAdapter.VideoViewHolder>(ItemDiffCallback(0)) {
        
        /**
         * VideoAdapter serves the horizontal carousel inside the header, inflating one video card
         * for each NewsItem in videoList.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
            return VideoViewHolder(view)
        }
        
        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }
        
        inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val thumbnail: ImageView = itemView.findViewById(R.id.video_thumbnail)
            private val titleText: TextView = itemView.findViewById(R.id.video_title)
            private val sourceText: TextView = itemView.findViewById(R.id.video_source)
            
            /**
             * The thumbnail comes from imageUrl when present, otherwise from the YouTube thumbnail
             * URL built from videoId.
             */
            fun bind(item: NewsItem) {
                titleText.text = item.title
                sourceText.text = item.source
                
                // Load thumbnail
                val imageUrl = item.imageUrl
                if (!imageUrl.isNullOrEmpty()) {
                    try {
                        Glide.with(itemView.context)
                            .load(imageUrl)
                            .placeholder(android.R.color.black)
                            .error(android.R.color.black)
                            .centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(thumbnail)
                    } catch (e: Exception) {
                        thumbnail.setImageResource(android.R.color.black)
                    }
                } else if (!item.videoId.isNullOrEmpty()) {
                    // Fallback to high quality YouTube thumbnail
                    val hqThumb = "https://img.youtube.com/vi/${item.videoId}/hqdefault.jpg"
                    try {
                        Glide.with(itemView.context)
                            .load(hqThumb)
                            .placeholder(android.R.color.black)
                            .centerCrop()
                            .into(thumbnail)
                    } catch (e: Exception) { /* Glide load failure - use placeholder */ }
                }
                
                // Smooth appearance animation
                itemView.alpha = 0f
                // Each card fades in over 300 ms, starting 50 ms later per position; for example,
                // position 4 waits 200 ms.
                itemView.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setStartDelay(bindingAdapterPosition * 50L)
                    .start()
                
                itemView.setOnClickListener { view -> onVideoClicked(item, view) }
            }
            
            /**
             * Plays the bounce animation on the tapped card, then hands the item to the click
             * callback, which opens it in a new tab.
             */
            private fun onVideoClicked(item: NewsItem, view: View) {
                view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.bounce_scale))
                onItemClick(item)
            }
        }
    }
}
