/*
 * Static hand-over of a playlist to the player screen. MediaFragment writes fresh copies of the
 * URL and title lists and the start index just before it starts AdvancedVideoPlayerActivity, which
 * reads them; titles[i] names urls[i].
 */
package unnamed

object KeyDerivation {
    @JvmStatic
    var urls: ArrayList<String> = ArrayList()

    @JvmStatic
    var titles: ArrayList<String> = ArrayList()

    @JvmStatic
    var startIndex: Int = 0
}
