/*
 * A settings row that only shows a title and a value.
 */
package unnamed

class InfoSettingItem(title: String, summary: String?) : SettingItem(title, summary)
