/*
 * Attaches an Equalizer and a BassBoost to one audio session and keeps their settings in the
 * private "audio_fx_settings" preferences. The constructor creates both effects at priority 0,
 * enables them and restores the saved state. If either effect constructor throws, the error is
 * logged and the saved state is not restored. Built-in presets hold five levels each and are
 * spread over however many bands the device equalizer reports. Preset indexes at or past the end
 * of that list go to the platform equalizer's own presets. Keys used: fx_enabled, current_preset
 * (-1 means manual band levels), eq_band_<i> and bass_boost. Call release when the session ends.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.util.Log

class EqualizerHelper(context: Context, audioSessionId: Int) {

    // Public fields: SeekBarChangeHandler (Java) sets the bass boost and stores it in prefs.
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("audio_fx_settings", Context.MODE_PRIVATE)
    private var equalizer: Equalizer? = null
    @JvmField
    var bassBoost: BassBoost? = null

    // Built-in presets, five band levels each
    companion object {
        /**
         * Levels are in millibels, as Equalizer expects, and are clamped to the device's band
         * range only when applied.
         */
        val presets = listOf(
            CustomPreset("Bass Xtreme", intArrayOf(900, 700, 0, 0, 300)),
            CustomPreset("Vocal Booster", intArrayOf(-400, 0, 500, 600, 300)),
            CustomPreset("Gaming Mode", intArrayOf(300, -200, 400, 800, 600)),
            CustomPreset("Cinema / Movie", intArrayOf(500, 300, -100, 300, 400)),
            CustomPreset("Treble Booster", intArrayOf(-200, 0, 200, 600, 900)),
            CustomPreset("Rock", intArrayOf(500, 300, -100, 400, 600)),
            CustomPreset("Pop", intArrayOf(300, 200, 0, 200, 300)),
            CustomPreset("Deep House", intArrayOf(700, 400, 0, 300, 500)),
            CustomPreset("Metal", intArrayOf(400, 0, 600, 700, 500)),
            CustomPreset("Electronic", intArrayOf(600, 300, 0, 400, 700)),
            CustomPreset("R&B / Soul", intArrayOf(400, 200, 100, 100, 200)),
            CustomPreset("Car Mode", intArrayOf(400, -200, -200, 200, 500)),
            CustomPreset("Night Mode", intArrayOf(-300, -100, 0, -100, -400)),
            CustomPreset("Laptop Speaker Fix", intArrayOf(800, 400, 200, 500, 800)),
            CustomPreset("Flat / Reset", intArrayOf(0, 0, 0, 0, 0))
        )
    }

    init {
        try {
            equalizer = Equalizer(0, audioSessionId).apply {
                enabled = true
            }
            bassBoost = BassBoost(0, audioSessionId).apply {
                enabled = true
            }
            // Runs only if both effects were created; a failure in either constructor skips the
            // restore.
            loadSettings()
        } catch (e: Exception) {
            Log.e("EqualizerHelper", "Error initializing AudioFX", e)
        }
    }

    // Band levels of presets past the built-in list, by preset index
    val customPresets = LinkedHashMap<Int, IntArray>()

    /**
     * Maps and clamps the preset's levels onto the device bands, applies them and stores each as
     * eq_band_<i>. It does not store current_preset; usePreset does that. If the band count is 0
     * (no equalizer), nothing is applied or stored.
     */
    fun applyPreset(preset: CustomPreset) {
        val bandsCount = getBandCount().toInt()
        val levels = preset.bandLevels
        val limits = getBandLevelLimits()
        val minLimit = limits[0]
        val maxLimit = limits[1]
        val editor = prefs.edit()
        for (i in 0 until bandsCount) {
            // Spreads the levels evenly across the bands: with 5 levels on 5 bands the mapping is
            // one to one; on 3 bands it is i=0→0, i=1→5/3=1, i=2→10/3=3.
            val targetIndex = (i * levels.size) / bandsCount
            val rawLevel = if (targetIndex < levels.size) levels[targetIndex] else 0
            val clampedLevel = rawLevel.coerceIn(minLimit, maxLimit).toShort()
            // A band that fails to apply is skipped, but its clamped level is still stored.
            try { equalizer?.setBandLevel(i.toShort(), clampedLevel) } catch (_: Exception) {}
            editor.putInt("eq_band_$i", clampedLevel.toInt())
        }
        editor.apply()
    }

    fun getBandLevelLimits(): IntArray {
        return try {
            val range = equalizer?.bandLevelRange
            // Falls back to -1500..1500 when there is no equalizer or the range is not two values.
            if (range != null && range.size == 2) intArrayOf(range[0].toInt(), range[1].toInt()) else intArrayOf(-1500, 1500)
        } catch (e: Exception) { intArrayOf(-1500, 1500) }
    }

    /**
     * Returns 0 without an equalizer, so the band loops in the callers do nothing.
     */
    fun getBandCount(): Short = try { equalizer?.numberOfBands ?: 0 } catch (_: Exception) { 0 }

    /**
     * Built-in presets come back mapped to the band count like applyPreset does, but not clamped.
     * A negative index, or a custom index with no entry in customPresets, gives null.
     */
    fun getPresetBandLevels(presetIndex: Int): IntArray? {
        if (presetIndex < 0) return null
        if (presetIndex < presets.size) {
            val bandsCount = getBandCount().toInt()
            val sPresetLevels = presets[presetIndex].bandLevels
            val mapped = IntArray(bandsCount)
            for (i in 0 until bandsCount) {
                val targetIndex = (i * sPresetLevels.size) / bandsCount
                mapped[i] = if (targetIndex < sPresetLevels.size) sPresetLevels[targetIndex] else 0
            }
            return mapped
        }
        return customPresets[presetIndex]
    }

    fun release() {
        try {
            equalizer?.release()
            bassBoost?.release()
        } catch (e: Exception) {
            Log.e("EqualizerHelper", "Error releasing AudioFX", e)
        }
    }

    /**
     * A saved preset takes priority over the per-band levels. A band with no saved value defaults
     * to its current device level, so it keeps that level.
     */
    private fun loadSettings() {
        setEffectEnabled(prefs.getBoolean("fx_enabled", true))
        equalizer?.let { eq ->
            val preset = prefs.getInt("current_preset", -1)
            // Reapplying the preset also rewrites the eq_band_<i> values and current_preset.
            if (preset != -1) usePreset(preset) else {
                for (i in 0 until eq.numberOfBands) {
                    val savedLevel = prefs.getInt("eq_band_$i", eq.getBandLevel(i.toShort()).toInt()).toShort()
                    try { eq.setBandLevel(i.toShort(), savedLevel) } catch (_: Exception) {}
                }
            }
        }
        bassBoost?.let {
            if (it.strengthSupported) {
                // Saved strength is coerced to 0..1000, the BassBoost strength range.
                val savedBass = prefs.getInt("bass_boost", 0).coerceIn(0, 1000).toShort()
                try { it.setStrength(savedBass) } catch (_: Exception) {}
            }
        }
    }

    /**
     * Clamps the level to the device range (with -1500..1500, 2000 becomes 1500), applies and
     * stores it. It also sets current_preset to -1, so the next load restores per-band levels
     * instead of a preset.
     */
    fun setBandLevel(band: Short, level: Short) {
        try {
            val limits = getBandLevelLimits()
            val minLimit = limits[0].toShort()
            val maxLimit = limits[1].toShort()
            val clampedLevel = level.coerceIn(minLimit, maxLimit)
            equalizer?.setBandLevel(band, clampedLevel)
            prefs.edit().putInt("eq_band_${band}", clampedLevel.toInt()).putInt("current_preset", -1).apply()
        } catch (e: Exception) { Log.e("EqHelper", "Error setBandLevel", e) }
    }

    fun setEffectEnabled(enabled: Boolean) {
        // The flag is stored even when there is no equalizer; BassBoost stays enabled either way.
        try { equalizer?.enabled = enabled; prefs.edit().putBoolean("fx_enabled", enabled).apply() } catch (_: Exception) {}
    }

    /**
     * Indexes 0..14 pick built-in presets; 15 and above map to platform preset index-15, so 16
     * becomes 1. A negative index throws inside presets[...], which is caught and logged, and
     * current_preset is not saved.
     */
    fun usePreset(presetIndex: Int) {
        try {
            if (presetIndex < presets.size) applyPreset(presets[presetIndex])
            else equalizer?.usePreset((presetIndex - presets.size).toShort())
            prefs.edit().putInt("current_preset", presetIndex).apply()
        } catch (e: Exception) { Log.e("EqHelper", "Error using preset", e) }
    }
}
