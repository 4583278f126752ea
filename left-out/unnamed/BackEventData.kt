/*
 * Immutable snapshot of a platform BackEvent, with the touch position, progress and swipe edge
 * read once through BackEventReader.
 */
package unnamed

import android.window.BackEvent

class BackEventData {

    val touchX: Float
    val touchY: Float
    val progress: Float
    val swipeEdge: Int

    /**
     * Values are copied once at construction, so later changes to the BackEvent are not seen.
     */
    constructor(backEvent: BackEvent) {
        this.touchX = BackEventReader.getTouchX(backEvent)
        this.touchY = BackEventReader.getTouchY(backEvent)
        this.progress = BackEventReader.getProgress(backEvent)
        this.swipeEdge = BackEventReader.getSwipeEdge(backEvent)
    }

    override fun toString(): String {
        // Gives text in the form BackEventCompat{touchX=…, touchY=…, progress=…, swipeEdge=…}.
        // CommonUtils.appendIntChar adds swipeEdge and the closing brace.
        return CommonUtils.appendIntChar(
            StringBuilder("BackEventCompat{touchX=").append(touchX).append(", touchY=").append(touchY)
                .append(", progress=").append(progress).append(", swipeEdge="),
            swipeEdge,
            '}'
        )
    }
}
