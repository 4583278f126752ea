/*
 * A setting item that stamps its creation time as lastSyncDate.
 */
package unnamed

class TitledBlockItem(title: String) : SettingItem(title, lastSyncDate = System.currentTimeMillis())
