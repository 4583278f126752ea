package unnamed

/**
 * Represents an action item with configurable click behavior.
 */
internal class ActionItem(
    id: String,
    title: String,
    subtitle: String?,
    textRes: Int,
    val onClick: () -> Unit,
) : SettingItem(title, subtitle)
