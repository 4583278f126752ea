/*
 * One row of the settings list. Every row has a title and an optional summary; section headers
 * also stamp the time they were built.
 */
package unnamed

abstract class SettingItem(
    val title: String,
    val summary: String? = null,
    val lastSyncDate: Long = 0L
)
