/*
 * Shows a grouped grid of website shortcuts and opens the tapped site as a new browser tab in the
 * host MainActivity. onViewCreated creates the adapter, fills the shared sitesList with the user's
 * saved sites first and then the built-in categories, and builds one chip per category header that
 * scrolls the page to it. The adapter must exist before loading, because loading pushes the list
 * into it. Sites added through the floating button go into SharedPreferences, and the whole list
 * and chip row are then rebuilt. Theme colours are reapplied on every resume.
 */
package com.app.chromux

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.app.chromux.databinding.FragmentAllSitesBinding
import com.google.android.material.appbar.AppBarLayout

import unnamed.BackPressHandler
import unnamed.SiteItem

/**
 * Also serves as the back-press handler, so the host can ask this screen to handle Back before its
 * own default behaviour.
 */
class AllSitesFragment : Fragment(), BackPressHandler {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views while they
     * are gone.
     */
    private var _binding: FragmentAllSitesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it may only be used while the
     * view exists.
     */
    private val binding get() = _binding!!

    /**
     * Left uninitialised until setupRecyclerView runs; loadEssentialSites calls updateData on it,
     * which would throw if the order were reversed.
     */
    lateinit var sitesAdapter: SitesAdapter
    /**
     * Flat list of headers and items that the adapter, the span lookup and the chip builder all
     * index by the same positions; only loadEssentialSites rebuilds it.
     */
    private val sitesList = mutableListOf<SitesAdapter.SiteListItem>()

    companion object {
        private const val TAG = "AllSitesFragment"
    }
    /**
     * Always returns true, even when the host is not MainActivity and nothing happens, so Back
     * never falls through to the default behaviour from this screen.
     */
    override fun onBackPressed(): Boolean {
        // Return to home
        (activity as? MainActivity)?.let { mainActivity ->
            mainActivity.openRootFragment(R.id.nav_home)
        }
        return true // We consumed it
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null if inflation fails; the framework then skips onViewCreated, so none of the
        // setup that uses binding runs.
        return try {
            _binding = FragmentAllSitesBinding.inflate(inflater, container, false)
            binding.rootLayout
        } catch (e: Exception) {
            Log.e(TAG, "Error inflating AllSitesFragment", e)
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Masks the night bits out of uiMode, so the result is true only when the configuration
        // reports night mode, not when it is undefined.
        val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        // Runs on every resume, so a theme change made while the screen was paused is picked up
        // when it returns.
        applyThemeStyling(isNightMode)
    }

    private fun applyThemeStyling(isNightMode: Boolean) {
        (binding.rootLayout as? androidx.coordinatorlayout.widget.CoordinatorLayout)?.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        )
        // Uses a safe call, so a layout without this app bar keeps its background.
        binding.rootLayout.findViewById<AppBarLayout>(R.id.app_bar_sites)?.setBackgroundResource(
            if (isNightMode) R.drawable.bg_premium_gradient else R.drawable.bg_home_light
        )

        // Status bar icon color follows the theme
        (activity as? MainActivity)?.setStatusBarIconColor(isNightMode.not())

        // White in night mode and the resource colour in day mode; the toolbar title, its icon and
        // the search bar below all share this value.
        val primaryTextColor = if (isNightMode) android.graphics.Color.WHITE else requireContext().getColor(R.color.text_primary)
        binding.toolbarAllSites.setTitleTextColor(primaryTextColor)
        binding.toolbarAllSites.setNavigationIconTint(primaryTextColor)
        binding.toolbarAllSites.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // Find the SearchBar Views using Hierarchy
        try {
            // Reaches the search bar by position: child 1 of the root is the scroll view, its
            // child 0 is the content column, and that column's child 0 is the bar. Every step uses
            // a safe cast, so a mismatch leaves the bar unstyled instead of failing.
            val container = binding.rootLayout.getChildAt(1) as? androidx.core.widget.NestedScrollView
            val scrollContent = container?.getChildAt(0) as? android.widget.LinearLayout
            val searchBar = scrollContent?.getChildAt(0) as? android.widget.LinearLayout
            
            if (searchBar != null) {
                // Inside the bar, the icon, title and subtitle are expected at indices 0, 1 and 2.
                val searchIcon = searchBar.getChildAt(0) as? android.widget.ImageView
                val searchTitle = searchBar.getChildAt(1) as? android.widget.TextView
                val searchSubtitle = searchBar.getChildAt(2) as? android.widget.TextView

                searchIcon?.imageTintList = android.content.res.ColorStateList.valueOf(primaryTextColor)
                // The rounded background appears only in night mode; in day mode it is removed.
                searchIcon?.background = if (isNightMode) requireContext().getDrawable(R.drawable.bg_glass_search) else null
                
                searchTitle?.setTextColor(primaryTextColor)
                searchSubtitle?.setTextColor(
                    if (isNightMode) android.graphics.Color.parseColor("#B3FFFFFF")
                    else requireContext().getColor(R.color.text_secondary)
                )
            }
        } catch (e: Exception) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        try {
            // The order matters: the adapter must exist before loadEssentialSites calls
            // updateData, and the chips built there need the filled list.
            setupRecyclerView()
            loadEssentialSites()
            setupClickListeners()
            (activity as? MainActivity)?.updateBottomNavigation(R.id.nav_home)
            
        } catch (e: Exception) {
            // Any failure here is only logged, so the screen can appear with an empty or partly
            // set up grid.
            Log.e(TAG, "Error in onViewCreated", e)
        }
    }

    private fun setupRecyclerView() {
        sitesAdapter = SitesAdapter(
            items = sitesList,
            // The adapter sets this only on site tiles, so header rows never open a tab.
            onSiteClick = { site ->
                openSite(site.url)
            }
        )
        
        // Four columns per row. The span lookup gives a header all 4, so it fills its own row, and
        // each site gets 1. For example, a category of 6 sites takes a header row, a row of 4 and
        // a row of 2.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4)
        // Span size lookup — headers span all 4, items span 1
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Reads sitesList directly, so it relies on the adapter showing the same positions as
            // this list.
            override fun getSpanSize(position: Int): Int =
                if (sitesList[position] is SitesAdapter.SiteListItem.Header) 4 else 1
        }
        binding.recyclerViewSites.apply {
            layoutManager = gridLayoutManager
            adapter = sitesAdapter
        }
    }


    // ─── Load Sites ───

    private fun loadEssentialSites() {
        // Clears the list first, so calling this again after a site is added rebuilds everything
        // without duplicates.
        sitesList.clear()
        
        // Load custom user-added sites at the top
        loadCustomSites()

        // ⭐ DAILY USE
        addCategory("⭐ Daily Use", listOf(
            SiteItem("Google", "https://www.google.com", ""),
            SiteItem("YouTube", "https://www.youtube.com", ""),
            SiteItem("Instagram", "https://www.instagram.com", ""),
            SiteItem("WhatsApp Web", "https://web.whatsapp.com", ""),
            SiteItem("ChatGPT", "https://chatgpt.com", ""),
            SiteItem("Amazon", "https://www.amazon.in", ""),
            SiteItem("Flipkart", "https://www.flipkart.com", ""),
            SiteItem("MakeMyTrip", "https://www.makemytrip.com", "")
        ))

        // 🔍 PRODUCTIVITY
        addCategory("🔍 Productivity", listOf(
            SiteItem("Gmail", "https://mail.google.com", "https://upload.wikimedia.org/wikipedia/commons/thumb/7/7e/Gmail_icon_%282020%29.svg/512px-Gmail_icon_%282020%29.svg.png"),
            SiteItem("Drive", "https://drive.google.com", "https://upload.wikimedia.org/wikipedia/commons/thumb/1/12/Google_Drive_icon_%282020%29.svg/512px-Google_Drive_icon_%282020%29.svg.png"),
            SiteItem("Docs", "https://docs.google.com", "https://upload.wikimedia.org/wikipedia/commons/thumb/0/01/Google_Docs_logo_%282014-2020%29.svg/512px-Google_Docs_logo_%282014-2020%29.svg.png"),
            SiteItem("Notion", "https://www.notion.so", ""),
            SiteItem("Trello", "https://trello.com", ""),
            SiteItem("Dropbox", "https://www.dropbox.com", "")
        ))

        // 🤖 AI TOOLS
        addCategory("🤖 AI Tools", listOf(
            SiteItem("Gemini", "https://gemini.google.com", ""),
            SiteItem("Copilot", "https://copilot.microsoft.com", ""),
            SiteItem("Claude", "https://claude.ai", ""),
            SiteItem("Perplexity", "https://www.perplexity.ai", ""),
            SiteItem("DeepSeek", "https://chat.deepseek.com", "")
        ))

        // 📱 SOCIAL — Networks
        addCategory("📱 Social", listOf(
            SiteItem("Facebook", "https://www.facebook.com", ""),
            SiteItem("X (Twitter)", "https://twitter.com", ""),
            SiteItem("LinkedIn", "https://www.linkedin.com", ""),
            SiteItem("Reddit", "https://www.reddit.com", ""),
            SiteItem("Pinterest", "https://www.pinterest.com", ""),
            SiteItem("Snapchat", "https://www.snapchat.com", "")
        ))

        // 🎬 ENTERTAINMENT — Video + OTT
        addCategory("🎬 Entertainment", listOf(
            SiteItem("Netflix", "https://www.netflix.com", ""),
            SiteItem("Hotstar", "https://www.hotstar.com", ""),
            SiteItem("JioCinema", "https://www.jiocinema.com", ""),
            SiteItem("SonyLIV", "https://www.sonyliv.com", ""),
            SiteItem("Prime", "https://www.primevideo.com", ""),
            SiteItem("Crunchyroll", "https://www.crunchyroll.com", "")
        ))

        // 🎵 MUSIC — Streaming
        addCategory("🎵 Music", listOf(
            SiteItem("Spotify", "https://open.spotify.com", ""),
            SiteItem("YT Music", "https://music.youtube.com", ""),
            SiteItem("JioSaavn", "https://www.jiosaavn.com", ""),
            SiteItem("Gaana", "https://gaana.com", ""),
            SiteItem("Wynk", "https://wynk.in", "")
        ))

        // 🛍️ SHOPPING — Fashion + General
        addCategory("🛍️ Shopping", listOf(
            SiteItem("Myntra", "https://www.myntra.com", ""),
            SiteItem("Ajio", "https://www.ajio.com", ""),
            SiteItem("Meesho", "https://www.meesho.com", ""),
            SiteItem("Tata CLiQ", "https://www.tatacliq.com", ""),
            SiteItem("Nykaa", "https://www.nykaa.com", ""),
            SiteItem("Shopsy", "https://www.shopsy.in", "")
        ))

        // 🍕 FOOD & GROCERY — Delivery + Restaurant
        addCategory("🍕 Food & Grocery", listOf(
            SiteItem("Zomato", "https://www.zomato.com", ""),
            SiteItem("Swiggy", "https://www.swiggy.com", ""),
            SiteItem("Dominos", "https://www.dominos.co.in", ""),
            SiteItem("BigBasket", "https://www.bigbasket.com", ""),
            SiteItem("Blinkit", "https://blinkit.com", ""),
            SiteItem("Zepto", "https://www.zeptonow.com", "")
        ))

        // 💰 FINANCE — Bank + Stocks
        addCategory("💰 Finance", listOf(
            SiteItem("Paytm", "https://paytm.com", ""),
            SiteItem("PhonePe", "https://www.phonepe.com", ""),
            SiteItem("SBI", "https://www.onlinesbi.sbi", ""),
            SiteItem("HDFC", "https://netbanking.hdfcbank.com", ""),
            SiteItem("Moneycontrol", "https://www.moneycontrol.com", ""),
            SiteItem("Groww", "https://groww.in", ""),
            SiteItem("Zerodha", "https://zerodha.com", "")
        ))

        // 🏛️ GOVERNMENT — DigiLocker + Services
        addCategory("🏛️ Government", listOf(
            SiteItem("UIDAI", "https://uidai.gov.in", ""),
            SiteItem("DigiLocker", "https://www.digilocker.gov.in", ""),
            SiteItem("Parivahan", "https://parivahan.gov.in", ""),
            SiteItem("e-Filing", "https://www.incometax.gov.in", ""),
            SiteItem("Cowin", "https://www.cowin.gov.in", "")
        ))

        // 💻 TECH — Dev
        addCategory("💻 Tech", listOf(
            SiteItem("GitHub", "https://github.com", ""),
            SiteItem("StackOverflow", "https://stackoverflow.com", ""),
            SiteItem("LeetCode", "https://leetcode.com", ""),
            SiteItem("W3Schools", "https://www.w3schools.com", ""),
            SiteItem("GeeksforGeeks", "https://www.geeksforgeeks.org", ""),
            SiteItem("MDN", "https://developer.mozilla.org", "")
        ))

        // 🏥 HEALTH — Medicine + Fitness
        addCategory("🏥 Health", listOf(
            SiteItem("1mg", "https://www.1mg.com", ""),
            SiteItem("Practo", "https://www.practo.com", ""),
            SiteItem("PharmEasy", "https://pharmeasy.in", ""),
            SiteItem("Apollo", "https://www.apollopharmacy.in", ""),
            SiteItem("Cult.fit", "https://www.cult.fit", "")
        ))

        // ✈️ TRAVEL — Trains + Buses + Cabs
        addCategory("✈️ Travel", listOf(
            SiteItem("IRCTC", "https://www.irctc.co.in", ""),
            SiteItem("Goibibo", "https://www.goibibo.com", ""),
            SiteItem("RedBus", "https://www.redbus.in", ""),
            SiteItem("Uber", "https://m.uber.com", ""),
            SiteItem("Ola", "https://book.olacabs.com", "")
        ))

        // 📰 NEWS
        addCategory("📰 News", listOf(
            SiteItem("Google News", "https://news.google.com", ""),
            SiteItem("TOI", "https://timesofindia.indiatimes.com", ""),
            SiteItem("NDTV", "https://www.ndtv.com", ""),
            SiteItem("Dailyhunt", "https://m.dailyhunt.in", ""),
            SiteItem("Inshorts", "https://www.inshorts.com", "")
        ))

        // ⚽ SPORTS
        addCategory("⚽ Sports", listOf(
            SiteItem("Cricbuzz", "https://www.cricbuzz.com", ""),
            SiteItem("ESPN", "https://www.espncricinfo.com", ""),
            SiteItem("FotMob", "https://www.fotmob.com", ""),
            SiteItem("IPL", "https://www.iplt20.com", "")
        ))

        // 🎮 GAMES & FUN
        addCategory("🎮 Games", listOf(
            SiteItem("Poki", "https://poki.com", ""),
            SiteItem("CrazyGames", "https://www.crazygames.com", ""),
            SiteItem("Y8 Games", "https://www.y8.com", ""),
            SiteItem("Chess.com", "https://www.chess.com", ""),
            SiteItem("Lichess", "https://lichess.org", "")
        ))

        // 🎓 EDUCATION & CAREER
        addCategory("🎓 Education", listOf(
            SiteItem("Naukri", "https://www.naukri.com", ""),
            SiteItem("Coursera", "https://www.coursera.org", ""),
            SiteItem("Udemy", "https://www.udemy.com", ""),
            SiteItem("Khan Academy", "https://www.khanacademy.org", ""),
            SiteItem("Internshala", "https://internshala.com", "")
        ))

        // 🛠️ TOOLS
        addCategory("🛠️ Tools", listOf(
            SiteItem("RemoveBG", "https://www.remove.bg", ""),
            SiteItem("Canva", "https://www.canva.com", ""),
            SiteItem("Translate", "https://translate.google.com", ""),
            SiteItem("SpeedTest", "https://www.speedtest.net", ""),
            SiteItem("iLovePDF", "https://www.ilovepdf.com", "")
        ))

        // Update adapter and build category chips
        sitesAdapter.updateData(sitesList)
        // Chips are built after the list is final, because each chip stores its header's index in
        // sitesList.
        buildCategoryChips()
    }

    // ─── Category Chips Navigation ───

    private fun buildCategoryChips() {
        val chipGroup = binding.rootLayout.findViewById<com.google.android.material.chip.ChipGroup>(R.id.chip_group_categories)
        // Removes old chips, so a rebuild does not add a second set.
        chipGroup?.removeAllViews()
        
        // Find all Header indices
        val headerPositions = mutableMapOf<String, Int>()
        sitesList.forEachIndexed { index, item ->
            if (item is SitesAdapter.SiteListItem.Header) {
                // Keyed by title, so if two headers share a title, the later index wins and only
                // one chip appears. The map keeps insertion order, so chips follow list order.
                headerPositions[item.title] = index
            }
        }
        
        val inflater = LayoutInflater.from(requireContext())
        val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        
        // If the chip group is missing, chips are still inflated but never attached.
        headerPositions.forEach { (title, position) ->
            val chip = inflater.inflate(R.layout.item_category_chip, chipGroup, false) as com.google.android.material.chip.Chip
            chip.text = title
            chip.isCheckable = false
            
            // Chip colors follow the theme
            if (isNightMode) {
                chip.setTextColor(android.graphics.Color.WHITE)
                chip.chipBackgroundColor = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#2C3248"))
            } else {
                chip.setTextColor(android.graphics.Color.parseColor("#1A1A2E"))
                chip.chipBackgroundColor = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#E8EAED"))
            }

            chip.setOnClickListener {
                // Posted to the list's message queue, so the lookup happens after any pending
                // layout pass.
                binding.recyclerViewSites.post {
                    val layoutManager = binding.recyclerViewSites.layoutManager
                    // Returns null for a header that is not currently laid out, and then the tap
                    // does nothing.
                    val view = layoutManager?.findViewByPosition(position)
                    if (view != null) {
                        try {
                            // Header position inside the nested scroll content
                            val totalY = binding.recyclerViewSites.y.toInt() + view.y.toInt()
                            val scrollContainer = binding.rootLayout.findViewById<androidx.core.widget.NestedScrollView>(R.id.nested_scroll_sites)
                            scrollContainer?.smoothScrollTo(0, totalY - 120)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            chipGroup?.addView(chip)
        }
    }

    // ─── Custom Sites ───

    private fun saveCustomSite(site: SiteItem) {
        // Stores custom sites in their own private preferences file, which loadCustomSites reads.
        val prefs = requireContext().getSharedPreferences("custom_sites", Context.MODE_PRIVATE)
        // Keyed by name, so adding a site with an existing name replaces it. The value packs name,
        // URL and icon with "|" separators. apply() updates the in-memory copy at once, so the
        // reload that follows already sees the new entry.
        prefs.edit().putString(site.name, "${site.name}|${site.url}|${site.icon}").apply()
    }

    private fun loadCustomSites() {
        val prefs = requireContext().getSharedPreferences("custom_sites", Context.MODE_PRIVATE)
        val customList = prefs.all.mapNotNull { (k, v) ->
            val rest = (v as? String)?.removePrefix("$k|") ?: return@mapNotNull null
            SiteItem(
                name = k.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null,
                url = rest.substringBeforeLast("|").trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null,
                icon = rest.substringAfterLast("|", "").trim()
            )
        }
        // The "My Sites" header appears only when at least one stored site parses.
        if (customList.isNotEmpty()) {
            addCategory("My Sites", customList)
        }
    }

    // ─── Helpers ───

    private fun addCategory(title: String, items: List<SiteItem>) {
        // Each header is followed by its items in order, which is the shape the span lookup and
        // chip builder depend on.
        sitesList.add(SitesAdapter.SiteListItem.Header(title))
        items.forEach {
            sitesList.add(SitesAdapter.SiteListItem.Item(it))
        }
    }

    fun openSite(url: String) {
        try {
            val mainActivity = activity as? MainActivity
            // The tab is switched to only if addNewTab returns one; any exception shows a toast
            // instead.
            val tab = mainActivity?.addNewTab(url, "All Sites")
            if (tab != null) {
                mainActivity?.handleTabSwitch(tab)
            }
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Error opening site", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupClickListeners() {
        // Routes the toolbar arrow through the activity's back dispatcher, the same path as the
        // system Back action.
        binding.toolbarAllSites.setNavigationOnClickListener {
            (activity as? MainActivity)?.onBackPressedDispatcher?.onBackPressed()
        }

        // FAB — Add custom site
        binding.fabAddSite.setOnClickListener { showAddSiteDialog() }
    }

    private fun showAddSiteDialog() {
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle("Add New Site")

        // Both fields are built fresh for each dialog and read only in the Add callback.
        val nameInput = EditText(requireContext()).apply { hint = "Enter site name"; setPadding(50, 30, 50, 30) }
        val urlInput = EditText(requireContext()).apply { hint = "Enter URL (e.g. example.com)"; setPadding(50, 30, 50, 30) }
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameInput); addView(urlInput)
        }

        dialog.setView(container)
        dialog.setPositiveButton("Add") { _, _ ->
            val name = nameInput.text.toString().trim()
            val url = urlInput.text.toString().trim()

            // If either field is empty after trimming, the dialog closes and nothing is saved.
            if (name.isNotEmpty() && url.isNotEmpty()) {
                val finalUrl = if (url.startsWith("http")) url else "https://$url"
                val customSite = SiteItem(name, finalUrl, "")
                saveCustomSite(customSite)
                // Rebuilds the whole list and the chips, so the new site appears at once under "My
                // Sites".
                loadEssentialSites()
                Toast.makeText(requireContext(), "Site added", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.setNegativeButton("Cancel", null)
        dialog.show()
    }
}
