/*
 * A settings row with a switch. checked follows the switch as it is flipped, and onToggle stores
 * the new value.
 */
package unnamed

class SwitchSettingItem(
    val key: String,
    title: String,
    summary: String?,
    val iconRes: Int,
    var checked: Boolean,
    val onToggle: (Boolean) -> Unit
) : SettingItem(title, summary)
