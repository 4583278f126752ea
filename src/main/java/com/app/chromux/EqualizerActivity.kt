/*
 * The equalizer screen, opened from the music player's equalizer button. It binds
 * VideoPlayerService (EqualizerServiceConnection) and works on the service's EqualizerHelper,
 * which exists only once the player has an audio session: band sliders, built-in presets, bass
 * boost (SeekBarChangeHandler kind 1) and the effect switch, all kept in "audio_fx_settings" by the
 * helper; the 8D audio switch goes to the service. The output-device label follows audio device
 * changes (AudioDeviceChangeListener).
 */
package com.app.chromux

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.app.chromux.databinding.ActivityEqualizerBinding
import kotlin.jvm.internal.Ref
import unnamed.AudioDeviceChangeListener
import unnamed.ClickRouter
import unnamed.DispatchRunnable
import unnamed.EqualizerHelper
import unnamed.EqualizerServiceConnection
import unnamed.SeekBarChangeHandler

/**
 * setup8DControl and setupUI return early while playerService or equalizerHelper is null. They
 * build their controls only when called after the service is set and initializeEqualizer has run,
 * in that order for setupUI.
 */
class EqualizerActivity : AppCompatActivity() {

    /**
     * Stays null until the bound service is handed over. setup8DControl does nothing while it is
     * null.
     */
    var playerService: VideoPlayerService? = null
    /**
     * onDestroy unbinds only while this is true and then resets it, so unbindService is never
     * called twice.
     */
    var isBound = false
    /**
     * Only initializeEqualizer sets this. Every control built in setupUI captures the helper held
     * at that moment.
     */
    var equalizerHelper: EqualizerHelper? = null
    /**
     * One instance for the activity's lifetime, because unbindService must receive the same
     * connection object that bindService was given.
     */
    private val serviceConnection = EqualizerServiceConnection(this)
    /**
     * Kept as a field so onDestroy can unregister the same callback instance that onCreate
     * registered.
     */
    private val deviceCallback = AudioDeviceChangeListener(this)
    /**
     * Assigned in onCreate before updateConnectedDeviceUI first reads it. Calling that method
     * earlier would throw on the uninitialized property.
     */
    private lateinit var audioManager: AudioManager

    private lateinit var eqSlidersContainer: LinearLayout
    private lateinit var presetsContainer: LinearLayout
    private lateinit var seekBassBoost: SeekBar
    private lateinit var switch8dAudio: SwitchCompat
    private lateinit var switchEqEnable: SwitchCompat
    private lateinit var tv8dStatus: TextView
    private lateinit var tvBassLevel: TextView
    private lateinit var tvDeviceName: TextView
    private lateinit var tvDeviceType: TextView
    private lateinit var imgDeviceIcon: ImageView
    /**
     * Holds the sliders in band order, so list index equals band number. The preset buttons rely
     * on this to move the right slider.
     */
    private val bandSeekBars = ArrayList<SeekBar>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_equalizer, null)
        ActivityEqualizerBinding.bind(root)
        setContentView(root)

        eqSlidersContainer = findViewById(R.id.eq_sliders_container)
        presetsContainer = findViewById(R.id.presets_container)
        seekBassBoost = findViewById(R.id.seek_bass_boost)
        switch8dAudio = findViewById(R.id.switch_8d_audio)
        switchEqEnable = findViewById(R.id.switch_eq_enable)
        tv8dStatus = findViewById(R.id.tv_8d_status)
        tvBassLevel = findViewById(R.id.tv_bass_level)
        tvDeviceName = findViewById(R.id.tv_device_name)
        tvDeviceType = findViewById(R.id.tv_device_type)
        imgDeviceIcon = findViewById(R.id.img_device_icon)
        findViewById<View>(R.id.btn_back).setOnClickListener(ClickRouter(this, 3))

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Callbacks run on the main looper. The call on the next line fills the labels right away
        // instead of waiting for a device change.
        audioManager.registerAudioDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))
        updateConnectedDeviceUI()

        // BIND_AUTO_CREATE creates the service if it is not already running, so the equalizer can
        // open on its own.
        bindService(Intent(this, VideoPlayerService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Null while the service has no player with an audio session.
     */
    fun initializeEqualizer() {
        equalizerHelper = playerService?.getOrCreateEqualizerHelper()
    }

    fun setup8DControl() {
        val service = playerService ?: return
        // The listener is detached while the switch is synced to the service's state, so setting
        // isChecked does not call setEightDEnabled back with the same value.
        switch8dAudio.setOnCheckedChangeListener(null)
        switch8dAudio.isChecked = service.isEightDEnabled()
        tv8dStatus.text = if (switch8dAudio.isChecked) "8D Audio: ON" else "8D Audio: OFF"
        switch8dAudio.setOnCheckedChangeListener { _, isChecked ->
            service.setEightDEnabled(isChecked)
            tv8dStatus.text = if (isChecked) "8D Audio: ON" else "8D Audio: OFF"
        }
    }

    fun setupUI() {
        val helper = equalizerHelper ?: return

        // Shows the effect as on when nothing has been stored yet.
        switchEqEnable.isChecked = helper.prefs.getBoolean("fx_enabled", true)
        switchEqEnable.setOnCheckedChangeListener { _, isChecked -> helper.setEffectEnabled(isChecked) }

        // One slider per device band over the band level range (millibels)
        val limits = helper.getBandLevelLimits()
        // SeekBar progress starts at 0, so levels are shifted by the minimum. With limits
        // -1500..1500, max is 3000, a stored 0 gives progress 1500 (centre), and progress 2100
        // sets 600 millibels.
        val minLevel = limits[0]
        eqSlidersContainer.removeAllViews()
        bandSeekBars.clear()
        // Each slider's listener captures its own band index, which is narrowed to Short when the
        // level is set.
        for (band in 0 until helper.getBandCount()) {
            val slider = SeekBar(this).apply {
                max = limits[1] - minLevel
                progress = helper.prefs.getInt("eq_band_$band", 0) - minLevel
                setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // Only user drags write a level. Progress set by the preset buttons does
                        // not push each band back to the helper a second time.
                        if (fromUser) helper.setBandLevel(band.toShort(), (progress + minLevel).toShort())
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}

                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
            }
            bandSeekBars.add(slider)
            eqSlidersContainer.addView(slider)
        }

        // Built-in presets; picking one applies it and moves the sliders to its levels
        presetsContainer.removeAllViews()
        // The button's position in the presets list is the index passed to usePreset and
        // getPresetBandLevels.
        EqualizerHelper.presets.forEachIndexed { index, preset ->
            presetsContainer.addView(Button(this).apply {
                text = preset.name
                setOnClickListener {
                    helper.usePreset(index)
                    // Levels are clamped to the slider range, so 2000 with limits ±1500 gives
                    // progress 3000. Bands without a slider are skipped, and a null result leaves
                    // the sliders as they were.
                    helper.getPresetBandLevels(index)?.forEachIndexed { band, level ->
                        bandSeekBars.getOrNull(band)?.progress = level.coerceIn(minLevel, limits[1]) - minLevel
                    }
                }
            })
        }

        // Bass boost strength 0..1000, shown as a percentage
        seekBassBoost.max = 1000
        // Integer division drives the label: 750 shows "75%" and 999 shows "99%".
        seekBassBoost.progress = helper.prefs.getInt("bass_boost", 0)
        tvBassLevel.text = "${seekBassBoost.progress / 10}%"
        seekBassBoost.setOnSeekBarChangeListener(SeekBarChangeHandler(helper, tvBassLevel, 1))
    }

    /**
     * Picks the output in use (Bluetooth before wired or USB headphones before the speaker) and
     * shows it on the main thread.
     */
    fun updateConnectedDeviceUI() {
        // Ref holders carry the chosen values into DispatchRunnable, which hands them to
        // updateDeviceLabels on the UI thread.
        val deviceName = Ref.ObjectRef<String>().apply { element = "Phone Speaker" }
        val deviceType = Ref.ObjectRef<String>().apply { element = "Built-in speaker" }
        val isBluetooth = Ref.BooleanRef()
        // Bluetooth takes priority whatever the list order, because wired entries write only while
        // no Bluetooth device has been seen. With several Bluetooth outputs, the last one listed
        // is named.
        for (device in audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            when (device.type) {
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> {
                    deviceName.element = device.productName?.toString() ?: "Bluetooth"
                    deviceType.element = "Bluetooth"
                    isBluetooth.element = true
                }
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_USB_HEADSET -> if (!isBluetooth.element) {
                    deviceName.element = "Headphones"
                    deviceType.element = "Wired"
                }
            }
        }
        runOnUiThread(DispatchRunnable(2, this, deviceName, deviceType, isBluetooth))
    }

    override fun onDestroy() {
        // Unregistered first so no device callback refreshes the views of an activity being
        // destroyed.
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        if (isBound) {
            unbindService(serviceConnection)
            isBound = false
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Output-device labels (DispatchRunnable opcode 2).
         */
        fun updateDeviceLabels(
            activity: EqualizerActivity,
            deviceName: Ref.ObjectRef<*>,
            deviceType: Ref.ObjectRef<*>,
            isBluetooth: Ref.BooleanRef
        ) {
            // The casts hold because updateConnectedDeviceUI always stores Strings in both
            // holders.
            activity.tvDeviceName.text = deviceName.element as String
            activity.tvDeviceType.text = deviceType.element as String
            activity.imgDeviceIcon.setImageResource(
                if (isBluetooth.element) android.R.drawable.stat_sys_data_bluetooth else R.drawable.ic_audio
            )
        }

        /**
         * Back button (ClickRouter kind 3).
         */
        fun onBackClicked(activity: EqualizerActivity, view: View) {
            // Finishing leads to onDestroy, which unregisters the device callback and unbinds the
            // service.
            activity.finish()
        }
    }
}
