/*
 * Shows a short animated splash, then hands over to MainActivity. onCreate inflates the layout,
 * runs the staggered entry animations and posts navigateRunnable on a main-thread Handler to run
 * 1500 ms later. onDestroy removes that post, so leaving early does not start MainActivity. Any
 * exception during setup, including a malformed tagline colour, skips the wait and navigates at
 * once, and navigateToMain finishes the splash whether or not the launch succeeds.
 */
package com.app.chromux

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import com.app.chromux.databinding.ActivitySplashBinding
import unnamed.AppLog
import unnamed.TaglineConfig

class SplashActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySplashBinding
    /**
     * The Handler is bound to the main looper so the delayed navigation runs on the UI thread. The
     * Runnable is kept in a field because removeCallbacks only drops posts of that exact object.
     */
    private val splashHandler = Handler(Looper.getMainLooper())
    private val navigateRunnable = Runnable { navigateToMain() }

    // Taglines with their styles; one is picked at random on launch
    private val taglines = listOf(
        TaglineConfig(Typeface.BOLD, "[ DATA SECURED : YOUR RULES ] 🔒", "monospace", "#00FF00"),
        TaglineConfig(Typeface.ITALIC, "Incognito mode, but make it default 🕶️", "sans-serif-condensed", "#B3FFFFFF"),
        TaglineConfig(Typeface.BOLD, "[ ZERO TRACKS LEFT BEHIND ] 🥷", "monospace", "#FF3333"),
        TaglineConfig(Typeface.NORMAL, "Curating your internet vibe...", "sans-serif-medium", "#B3FFFFFF"),
        TaglineConfig(Typeface.NORMAL, "Less scrolling, more exploring 🌍", "sans-serif-medium", "#B3FFFFFF"),
        TaglineConfig(Typeface.ITALIC, "Your daily dose of the web ☕", "sans-serif-medium", "#B3FFFFFF"),
        TaglineConfig(Typeface.BOLD_ITALIC, "FAST AF. NO CAP. 🚀", "sans-serif-black", "#FFFFFF"),
        TaglineConfig(Typeface.BOLD_ITALIC, "HYPER-SPEED BROWSING UNLOCKED ⚡", "sans-serif-black", "#FFEA00"),
        TaglineConfig(Typeface.BOLD, "AD-FREE ZONE AHEAD 🚧", "sans-serif-black", "#FF8C00"),
        TaglineConfig(Typeface.ITALIC, "Not just a browser, it’s a lifestyle ✨", "serif", "#E0E0E0"),
        TaglineConfig(Typeface.BOLD, "Built different. 🥶", "monospace", "#00E5FF")
    )

    internal fun navigateToMain() {
        try {
            val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(mainIntent)
            finish() // Remove the splash from the back stack
        } catch (e: Exception) {
            // Close the splash even if the launch fails
            finish()
        }
    }

    /**
     * Every delay and duration counts from this call. The logo runs 0–800 ms, the title 300–900
     * ms, the tagline 450–1050 ms and the footer 600–1200 ms, so all finish before the 1500 ms
     * navigation.
     */
    private fun startAnimations() {
        // 1. Initialize element parameters before animating
        binding.splashLogo.alpha = 0f
        // The logo starts 100 px below its place, and the animation below brings it back to 0
        // while it fades in.
        binding.splashLogo.translationY = 100f

        binding.splashTitle.alpha = 0f
        binding.splashFooter.alpha = 0f

        // 2. Logo Slide & Fade Up Animation
        binding.splashLogo.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(800)
            .setInterpolator(DecelerateInterpolator())
            .start()

        // 3. Cascading Title Fade Up
        binding.splashTitle.animate()
            .alpha(1f)
            .setStartDelay(300)
            .setDuration(600)
            .start()

        // 4. Random Tagline Selector & Styler
        val selectedTagline = taglines.random()
        // Unlike the logo, title and footer, the tagline's alpha is not set to 0 here, so its fade
        // starts from whatever alpha the layout gives it.
        binding.splashTagline.text = selectedTagline.text
        // parseColor throws IllegalArgumentException for a malformed string. That reaches
        // onCreate's catch, which navigates immediately.
        binding.splashTagline.setTextColor(Color.parseColor(selectedTagline.colorHex))
        // Typeface.create resolves the family name to a system font and applies the entry's style
        // value.
        binding.splashTagline.setTypeface(Typeface.create(selectedTagline.fontFamily, selectedTagline.textStyle))

        binding.splashTagline.animate()
            .alpha(1f)
            .setStartDelay(450)
            .setDuration(600)
            .start()

        // 5. Bottom Footer Cascading Fade Up
        binding.splashFooter.animate()
            .alpha(1f)
            .setStartDelay(600)
            .setDuration(600)
            .start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            AppLog.log(this, "SplashActivity onCreate Started")

            // Initialize ViewBinding
            binding = ActivitySplashBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // Run the entry animations
            startAnimations()

            // Navigate to the main screen after 1.5 seconds
            splashHandler.postDelayed(navigateRunnable, 1500)

        } catch (e: Exception) {
            // If splash fails, navigate immediately
            navigateToMain()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drop the pending navigation if the activity goes away early
        splashHandler.removeCallbacks(navigateRunnable)
    }
}
