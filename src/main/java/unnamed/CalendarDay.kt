/*
 * Holds one calendar grid cell: its day number, month and today flags, date text, and the
 * festivals on that date.
 */
package unnamed

data class CalendarDay(
    val dayOfMonth: Int,
    val isCurrentMonth: Boolean,
    val isToday: Boolean,
    val dateString: String?,
    val festivals: List<Festival>
)
