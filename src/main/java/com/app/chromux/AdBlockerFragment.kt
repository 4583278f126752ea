/*
 * Shows ad-blocking statistics and three blocking switches, and recolors the screen for light or
 * dark mode. onCreateView inflates the binding, onViewCreated fills the counters from one
 * preferences file and wires the switches to another, and onResume reapplies the theme colors each
 * time the fragment comes back to the foreground. Each switch writes its own key and then asks
 * AdBlockManager to reload preferences, and the global switch also repaints the status text and
 * shield through updateStatusUI. The binding exists only between onCreateView and onDestroyView,
 * so every view access must happen inside that window.
 */
package com.app.chromux

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.app.chromux.databinding.FragmentAdblockerBinding

import unnamed.AdBlockManager

class AdBlockerFragment : Fragment() {

    /**
     * Holds the inflated views. It is null before onCreateView and after onDestroyView.
     */
    private var _binding: FragmentAdblockerBinding? = null
    /**
     * Throws if read while _binding is null, so it must only be used while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdblockerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        loadStats()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reads the night bit of the current configuration, so a theme change is picked up the
        // next time the fragment resumes.
        val isNightMode = (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        applyThemeStyling(isNightMode)
    }

    private fun applyThemeStyling(isNightMode: Boolean) {
        val context = requireContext()
        
        // Night mode uses fixed colors, while light mode takes them from the app's color
        // resources.
        val textPrimary = if (isNightMode) Color.WHITE else ContextCompat.getColor(context, R.color.text_primary)
        val textSecondary = if (isNightMode) Color.parseColor("#B3FFFFFF") else ContextCompat.getColor(context, R.color.text_secondary)

        // Background 
        binding.root.setBackgroundResource(if (isNightMode) R.drawable.bg_adblock_gradient else R.drawable.bg_home_light)
        
        // Header text
        (binding.headerLayout.getChildAt(2) as? TextView)?.setTextColor(textSecondary)

        // Walks the scroll content by child index; layout mismatches are ignored
        try {
            // This assumes the root's second child is a NestedScrollView whose first child is a
            // LinearLayout. Any other structure leaves scrollContent null and skips all the
            // recoloring below.
            val scrollContent = (binding.root.getChildAt(1) as? NestedScrollView)?.getChildAt(0) as? LinearLayout
            if (scrollContent != null) {
                val accentColor = if (isNightMode) Color.parseColor("#00E5FF") else ContextCompat.getColor(context, R.color.primary)

                // 1. Status Card
                val statusFrame = scrollContent.getChildAt(0) as? FrameLayout
                val statusInternal = statusFrame?.getChildAt(0) as? LinearLayout
                val statusHeader = statusInternal?.getChildAt(0) as? LinearLayout
                (statusHeader?.getChildAt(0) as? TextView)?.setTextColor(accentColor)
                (statusHeader?.getChildAt(1) as? TextView)?.setTextColor(textSecondary)

                // 2. Metrics
                val statsGrid = scrollContent.getChildAt(1) as? GridLayout
                
                // Both metric cards in the grid get the secondary color on their first and third
                // texts.
                updateStatCard(statsGrid?.getChildAt(0) as? FrameLayout, textSecondary, isNightMode)
                updateStatCard(statsGrid?.getChildAt(1) as? FrameLayout, textSecondary, isNightMode)

                // 3. Section header
                (scrollContent.getChildAt(2) as? TextView)?.setTextColor(textSecondary)

                // 4. Feature Toggles
                val togglesFrame = scrollContent.getChildAt(3) as? FrameLayout
                val togglesContainer = togglesFrame?.getChildAt(0) as? LinearLayout
                
                // First toggle row
                val row1 = togglesContainer?.getChildAt(0) as? LinearLayout
                // Only the first and third toggle rows are recolored here, and the second row
                // keeps its layout colors.
                val info1 = row1?.getChildAt(0) as? LinearLayout
                (info1?.getChildAt(0) as? TextView)?.setTextColor(textPrimary)
                (info1?.getChildAt(1) as? TextView)?.setTextColor(textSecondary)
                
                // Third toggle row
                val row3 = togglesContainer?.getChildAt(2) as? LinearLayout
                val info3 = row3?.getChildAt(0) as? LinearLayout
                (info3?.getChildAt(0) as? TextView)?.setTextColor(textPrimary)
                (info3?.getChildAt(1) as? TextView)?.setTextColor(textSecondary)
            }
        } catch (e: Exception) {}
        
        // Status Bar Icons
        (activity as? MainActivity)?.setStatusBarIconColor(!isNightMode)
    }

    // Recolors the texts at index 0 and 2 of a stat card
    private fun updateStatCard(frame: FrameLayout?, secondaryColor: Int, isNightMode: Boolean) {
        // Returns early when the frame is null or its first child is not a LinearLayout.
        val container = frame?.getChildAt(0) as? LinearLayout ?: return
        (container.getChildAt(0) as? TextView)?.setTextColor(secondaryColor)
        (container.getChildAt(2) as? TextView)?.setTextColor(secondaryColor)
    }

    private fun loadStats() {
        // Returns without touching the views when the fragment has no context.
        val context = context ?: return
        val sharedPreferences = context.getSharedPreferences("AdBlockStats", Context.MODE_PRIVATE)

        // Adds hits not yet stored in preferences, so the shown totals include them.
        val pendingHits = AdBlockManager.pendingHits.get()
        // Each pending hit adds 150 × 1024 = 153600 bytes. For example, 40 stored blocks, 0 stored
        // bytes and 5 pending hits give a count of 45 and 768000 bytes.
        val (blockedCount, dataSavedBytes) = Pair(
            sharedPreferences.getLong("blocked_count", 0L) + pendingHits,
            (sharedPreferences.getLong("data_saved", 0L) + ((pendingHits * 150L * 1024)))
        )
        
        binding.txtAdsBlocked.text = blockedCount.toString()


        // Format data saved
        val dataMB = dataSavedBytes / 1048576.0
        // Below one MiB the value is shown as whole KB using integer division. For example, 768000
        // bytes is about 0.73 MB, so it shows 750 KB, while 2000000 bytes shows 1.9 MB.
        if (dataMB < 1) {
            val dataKB = dataSavedBytes / 1024
            binding.txtDataSaved.text = "$dataKB KB"
        } else {
            // String.format uses the default locale here, so the decimal separator follows the
            // device setting.
            binding.txtDataSaved.text = String.format("%.1f MB", dataMB)
        }
    }

    private fun setupListeners() {
        if (context == null) return
        // Switch states live in a different preferences file from the counters that loadStats
        // reads.
        val prefs = requireContext().getSharedPreferences("ChromuxSettings", Context.MODE_PRIVATE)

        // Load initial states
        val adBlockEnabled = prefs.getBoolean("ad_blocking", true)
        val youtubeEnabled = prefs.getBoolean("youtube_ad_blocking", true)
        val socialEnabled = prefs.getBoolean("social_ad_blocking", true)

        // The states are set before the listeners are attached, so loading them does not write
        // preferences or call AdBlockManager.
        binding.switchAdblockGlobal.isChecked = adBlockEnabled
        binding.switchYoutube.isChecked = youtubeEnabled
        binding.switchSocial.isChecked = socialEnabled

        // Listeners
        binding.switchAdblockGlobal.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean("ad_blocking", isChecked).apply()
            // apply updates the in-memory preferences at once, so refreshPrefs sees the new value
            // even before it reaches disk.
            AdBlockManager.refreshPrefs(requireContext())
            updateStatusUI(isChecked)
        }

        binding.switchYoutube.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean("youtube_ad_blocking", isChecked).apply()
            AdBlockManager.refreshPrefs(requireContext())
        }

        binding.switchSocial.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean("social_ad_blocking", isChecked).apply()
            AdBlockManager.refreshPrefs(requireContext())
        }
        
        // Draws the initial status, because the listener above only fires on later changes.
        updateStatusUI(binding.switchAdblockGlobal.isChecked)
    }

    private fun updateStatusUI(isActive: Boolean) {
        // Skips the update when the fragment is not attached or has no context.
        if (!isAdded || context == null) return
        
        try {
            // Active shows the shield at full opacity, while disabled switches to a warning color
            // and dims the shield to 0.8 alpha.
            if (isActive) {
                binding.txtStatus.text = "SYSTEM SECURE"
                binding.txtStatus.setTextColor(Color.WHITE)
                binding.imgShield.setColorFilter(Color.parseColor("#00E5FF"))
                binding.imgShield.alpha = 1.0f
            } else {
                binding.txtStatus.text = "PROTECTION DISABLED"
                binding.txtStatus.setTextColor(Color.parseColor("#FF5252"))
                binding.imgShield.setColorFilter(Color.parseColor("#FF5252"))
                binding.imgShield.alpha = 0.8f
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment no longer holds the destroyed view hierarchy.
        _binding = null
    }
}
