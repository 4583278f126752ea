/*
 * One greeting image of a festival, as listed in the calendar API's "images" array.
 */
package unnamed

data class FestivalImage(
    val id: String,
    val url: String
)
