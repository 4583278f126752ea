/*
 * Downloads a greeting image from its URL (cardText) on the IO dispatcher, then either opens a share
 * chooser for it or reports it through the view model's imageState LiveData. A null file posts
 * ShareError. A saved image posts DownloadSuccess. Sharing posts Loading before the chooser
 * starts.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun shareImage(
    shareRequested: Boolean,
    viewModel: CalendarViewModel,
    context: Context,
    cardText: String,
) {
            val file = withContext(Dispatchers.IO) { downloadGreetingImage(cardText, shareRequested, context) }
            if (file != null) {
                if (shareRequested) {
                    viewModel.imageState.postValue(ImageLoadState.Loading)
                    try {
                        // The authority must match the FileProvider declared for this package;
                        // getUriForFile throws for files outside its configured paths, which lands
                        // in the catch below.
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/png"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // Without this flag the receiving app could not open the content URI.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "Share Greeting Card via"))
                    } catch (e: Exception) {
                        Log.e("AiCalendarViewModel", "Failed to share image file", e)
                        Toast.makeText(context, "Failed to share image", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    viewModel.imageState.postValue(DownloadSuccess(file))
                }
            } else {
                viewModel.imageState.postValue(ShareError())
            }
}
