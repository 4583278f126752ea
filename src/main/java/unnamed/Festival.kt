/*
 * Holds one festival's data with English and Hindi names and descriptions. date is the only
 * nullable field, and images is a list of FestivalImage entries.
 */
package unnamed

data class Festival(
    val id: String,
    val name: String,
    val nameHindi: String,
    val date: String?,
    val confidence: String,
    val category: String,
    val emoji: String,
    val color: String,
    val description: String,
    val descriptionHindi: String,
    val images: List<FestivalImage>
)
