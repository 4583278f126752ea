/*
 * Loading state of a festival image, held in CalendarViewModel.imageState: Idle before any load,
 * Loading while a request or a share runs, Success with the decoded bitmap and the time it finished,
 * Error with a message. The greeting download's outcomes (DownloadResult) are states too.
 */
package unnamed

import android.graphics.Bitmap
import java.util.Date

sealed class ImageLoadState {
    object Idle : ImageLoadState()
    object Loading : ImageLoadState()
    data class Success(val bitmap: Bitmap, val loadedAt: Date) : ImageLoadState()
    data class Error(val errorMessage: String) : ImageLoadState()
}
