/*
 * Turns a map entry into an indented "name = value" line; keys must be EntryKey.
 */
package unnamed

class EntryFormatter : (Map.Entry<*, *>) -> CharSequence {
	override fun invoke(entry: Map.Entry<*, *>): CharSequence {
		return "  " + (entry.key as EntryKey).name + " = " + entry.value
	}

	companion object {
		@JvmField
		val DEFAULT_FORMATTER = EntryFormatter()
	}
}
