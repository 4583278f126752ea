/*
 * Handles a settings row by kind: kinds 0 to 12 treat the value as a Boolean stored under a
 * preference key chosen by kind, while other kinds pass the value as a SettingItem to
 * handleSettingClick.
 */
package unnamed

import com.app.chromux.SettingsFragment

class SettingToggleHandler(
	private val fragment: SettingsFragment,
	private val kind: Int
) : (Any?) -> Unit {

	/**
	 * Kinds 6 and 8 do more than store: 6 shows a snackbar and 8 applies the theme.
	 */
	fun applyToggle(enabled: Boolean) {
		when (kind) {
			0 -> fragment.setBooleanPreference("trending_notifications_enabled", enabled)
			1 -> fragment.setBooleanPreference("book_notifications_enabled", enabled)
			2 -> fragment.setBooleanPreference("feature_discovery_enabled", enabled)
			3 -> fragment.setBooleanPreference("https_only_mode", enabled)
			4 -> fragment.setBooleanPreference("block_location_access", enabled)
			5 -> fragment.setBooleanPreference("fingerprinting_protection", enabled)
			6 -> {
				fragment.setBooleanPreference("ip_masking_enabled", enabled)
				fragment.showSnackbar(if (enabled) "IP Masking Enabled" else "IP Masking Disabled")
			}
			7 -> fragment.setBooleanPreference("secure_dns_enabled", enabled)
			8 -> {
				fragment.setBooleanPreference("dark_mode", enabled)
				fragment.applyTheme(enabled)
			}
			9 -> fragment.setBooleanPreference("javascript_enabled", enabled)
			10 -> fragment.setBooleanPreference("desktop_mode", enabled)
			11 -> fragment.setBooleanPreference("vp_keep_screen_on", enabled)
			else -> fragment.setBooleanPreference("news_notifications_enabled", enabled)
		}
	}

	/**
	 * A negative kind also reaches the else branch and is handled as a SettingItem click.
	 */
	override fun invoke(value: Any?) {
		when (kind) {
			in 0..12 -> applyToggle(value as Boolean)
			else -> {
				val setting = value as SettingItem
				fragment.handleSettingClick(setting)
			}
		}
	}
}
