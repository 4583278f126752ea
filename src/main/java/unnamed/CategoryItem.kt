/*
 * One category chip of the calendar: id is the filter key, name the label shown on the chip.
 */
package unnamed

data class CategoryItem(
    val id: String,
    val name: String
)
